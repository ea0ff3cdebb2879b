/*
 * Robolectric tests that drive Vin114Activity through its login dialog, VIN query, tabs, menu and
 * back key against the server in stubs/QueryCarServer.java, started once per class as a separate
 * Java process. JVM-wide proxy and trust-store properties send the app's HTTPS requests to that
 * process, whose query log lasts across all tests. Helpers launch the activity, fill dialogs and
 * poll the main looper until replies from background work arrive.
 */
package vin114.net.querycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Vin114ActivityTest {
	private static Process server;
	private static String serverPort;
	private ActivityController<Vin114Activity> controller;

	// the stand-in service of stubs/ on a free port of this machine, reached through the proxy settings;
	// it speaks TLS only, so a request over plain HTTP fails, and its certificate is the one trusted here
	@BeforeClass
	public static void startServer() throws Exception {
		// Runs the server source with the same Java as the tests; the argument 0 lets it take a
		// free port.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/QueryCarServer.java", "0")
				.redirectErrorStream(true).start();
		// Blocks until the server's first output line, whose last word is the port, e.g.
		// "QueryCarServer listening on port 54321" gives "54321".
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		serverPort = line.substring(line.lastIndexOf(' ') + 1);
		// Being system properties, these steer every later HTTPS connection of this JVM, the app's
		// included, through the server as its proxy.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", serverPort);
		// The server's self-signed certificate must be trusted here, or the TLS handshake of each
		// app request would fail.
		System.setProperty("javax.net.ssl.trustStore", "stubs/querycar.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "querycar");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	// starts the app as the launcher does
	private Vin114Activity start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Checks that the manifest's launcher entry really opens Vin114Activity.
		assertEquals(Vin114Activity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the login dialog is
		// already showing when this returns.
		controller = Robolectric.buildActivity(Vin114Activity.class, launch).setup();
		return controller.get();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 seconds; idling the main looper each round runs UI
		// work posted by background threads, and the final assert fails the test on timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private Vin114Activity login(String user, String password, boolean remember) throws Exception {
		Vin114Activity activity = start();
		AlertDialog dialog = latestDialog();
		((TextView) dialog.findViewById(R.id.txtUser)).setText(user);
		((TextView) dialog.findViewById(R.id.txtPassword)).setText(password);
		((CheckBox) dialog.findViewById(R.id.checkBoxRememberPwd)).setChecked(remember);
		dialog.findViewById(R.id.btnLogin).performClick();
		// Ends on success, when the main screen's current-user view exists, or on failure, when a
		// newer dialog other than the progress dialog shows the service's message.
		waitUntil(() -> activity.findViewById(R.id.textViewCurUser) != null
				|| latestDialog() != dialog && !(latestDialog() instanceof ProgressDialog));
		return activity;
	}

	private static void touchTab(Vin114Activity activity, int third) {
		View tab = activity.findViewById(R.id.tab);
		assertTrue(tab.getWidth() > 0);
		// Touches the centre of the chosen third of the tab strip, x = width·(2·third+1)/6, so
		// width 600 and third 1 give 300; the width check makes sure layout has happened.
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tab.getWidth() * (2 * third + 1) / 6f, 5, 0));
	}

	private static String row(ListView list, int position) {
		Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(position);
		// Joins time and content as "time:content", the line format of bulletins.txt, so a row can
		// be compared with a file line.
		return item.get("time") + ":" + item.get("content");
	}

	private static boolean[] pageButtons(Vin114Activity activity) {
		return new boolean[] {activity.findViewById(R.id.btnPageFirst).isEnabled(), activity.findViewById(R.id.btnPagePrev).isEnabled(),
				activity.findViewById(R.id.btnPageNext).isEnabled(), activity.findViewById(R.id.btnPageLast).isEnabled()};
	}

	private static void pickMenuItem(Vin114Activity activity, int id) {
		// Inflates the options menu into a RoboMenu and hands the item to onOptionsItemSelected as
		// a tap would.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	private static void clickDialogButton(int which) {
		latestDialog().getButton(which).performClick();
		// Runs the handlers the click posted, so dismissal or finishing is visible to the next
		// assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsLoginDialogWithRememberedPassword() throws Exception {
		start();
		assertTrue(latestDialog().isShowing());
		assertEquals("demouser", text(latestDialog().findViewById(R.id.txtUser)));
		assertEquals("", text(latestDialog().findViewById(R.id.txtPassword)));

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("QueryCarConfig.xml", Context.MODE_PRIVATE);
		// Stores the password encrypted with the seed QueryCarPass, the form the activity
		// decrypts; the next start() builds a fresh activity that reads these preferences.
		prefs.edit().putString("User", "zhangsan").putBoolean("bRememberPwd", true)
				.putString("Password", SimpleCrypto.encrypt("QueryCarPass", "car2011")).commit();
		start();
		assertEquals("zhangsan", text(latestDialog().findViewById(R.id.txtUser)));
		assertEquals("car2011", text(latestDialog().findViewById(R.id.txtPassword)));

		// Clearing only the flag must hide the password although it stays stored.
		prefs.edit().putBoolean("bRememberPwd", false).commit();
		start();
		assertEquals("", text(latestDialog().findViewById(R.id.txtPassword)));
	}

	@Test
	public void loginShowsMainScreenOrTheServiceError() throws Exception {
		login("demouser", "wrong", true);
		assertEquals("Wrong user name or password", shadowOf(latestDialog()).getMessage().toString());

		Vin114Activity activity = login("demouser", "demo1234", true);
		assertTrue(text(activity.findViewById(R.id.textViewCurUser)).startsWith("demouser, \u6f14\u793a\u8d26\u6237"));
		SharedPreferences prefs = activity.getSharedPreferences("QueryCarConfig.xml", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("bRememberPwd", false));
		// Logging in with remember set stores the password, which decrypts back under the same
		// seed.
		assertEquals("demo1234", SimpleCrypto.decrypt("QueryCarPass", prefs.getString("Password", "")));
	}

	private static String queryVin(Vin114Activity activity, String vin) throws Exception {
		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView1));
		((TextView) activity.findViewById(R.id.editVin)).setText(vin);
		activity.findViewById(R.id.queryBtn).performClick();
		// Both the decoded page and the invalid-VIN page name the VIN, so the wait ends on either
		// reply.
		waitUntil(() -> webView.getLastLoadDataWithBaseURL() != null && webView.getLastLoadDataWithBaseURL().data.contains(vin));
		return webView.getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void vinQueryShowsDecodedVehicleOrErrorPage() throws Exception {
		Vin114Activity activity = login("zhangsan", "car2011", false);
		String page = queryVin(activity, "LSVAU2A31E2123456");
		// Position 10 holds E, year code index 4, plus 30 because position 7 is a letter: 1980 + 4
		// + 30 = 2014.
		assertTrue(page, page.contains("SAIC Volkswagen") && page.contains("China") && page.contains("2014"));
		// Swapping the last two digits moves the weighted sum by (6·3 + 5·2) − (5·3 + 6·2) = 1, so
		// the computed check digit no longer matches position 9.
		page = queryVin(activity, "LSVAU2A31E2123465");
		assertTrue(page, page.contains("not valid") && page.contains("check digit"));
	}

	@Test
	public void bulletinTabPagesThroughBulletins() throws Exception {
		Vin114Activity activity = login("demouser", "demo1234", false);
		touchTab(activity, 1);
		ListView list = activity.findViewById(R.id.listViewBroadcast);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(15, list.getAdapter().getCount());
		assertEquals(Files.readAllLines(Path.of("stubs/bulletins.txt")).get(0), row(list, 0));
		// The page count comes from the reply's leading "<pages>|" part, the rows from the lines
		// after it.
		assertEquals("1/2", text(activity.findViewById(R.id.textCurPage)));
		// On the first page only next and last are enabled; on the last page only first and
		// previous.
		assertEquals("[false, false, true, true]", Arrays.toString(pageButtons(activity)));

		activity.findViewById(R.id.btnPageNext).performClick();
		waitUntil(() -> text(activity.findViewById(R.id.textCurPage)).equals("2/2"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("[true, true, false, false]", Arrays.toString(pageButtons(activity)));
	}

	@Test
	public void historyTabListsOwnQueries() throws Exception {
		Vin114Activity activity = login("demouser", "demo1234", false);
		// The server puts each decoded VIN at the front of this user's log, so row 0 is this query
		// although the log outlives earlier tests; K at position 10 is year code index 9 and
		// position 7 is a digit, giving 1989.
		queryVin(activity, "1M8GDM9AXKP042788");
		touchTab(activity, 2);
		ListView list = activity.findViewById(R.id.listViewHistory);
		waitUntil(() -> list.getAdapter() != null);
		assertTrue(row(list, 0).endsWith(":1M8GDM9AXKP042788 Motor Coach Industries 1989"));
		assertEquals("1/1", text(activity.findViewById(R.id.textCurPage)));
		touchTab(activity, 0);
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.viewFlipper1)).getDisplayedChild());
	}

	@Test
	public void unreachableServiceShowsErrorRow() throws Exception {
		Vin114Activity activity = login("demouser", "demo1234", false);
		// A port just bound and released is most likely free, so connecting to it as proxy is
		// refused and the bulletin request fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyPort", Integer.toString(closed.getLocalPort()));
		try {
			touchTab(activity, 1);
			ListView list = activity.findViewById(R.id.listViewBroadcast);
			waitUntil(() -> list.getAdapter() != null);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(activity.getString(R.string.txtError) + ":" + activity.getString(R.string.txtErrorNet), row(list, 0));
			// With only the error row there is no page, so every paging button is disabled.
			assertEquals("[false, false, false, false]", Arrays.toString(pageButtons(activity)));
		} finally {
			// System properties are JVM-wide, so the server's port is restored even when an assert
			// fails, keeping later tests on the server.
			System.setProperty("https.proxyPort", serverPort);
		}
	}

	@Test
	public void menuOpensHelpAndAbout() throws Exception {
		Vin114Activity activity = start();
		pickMenuItem(activity, R.id.menuitemhelp);
		assertEquals(activity.getString(R.string.MenuItem_Help), shadowOf(latestDialog()).getTitle().toString());
		assertTrue(latestDialog().isShowing());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(latestDialog().isShowing());
		pickMenuItem(activity, R.id.menuitemabout);
		assertEquals(activity.getString(R.string.MenuItem_About), shadowOf(latestDialog()).getTitle().toString());
	}

	@Test
	public void exitAsksForConfirmation() throws Exception {
		Vin114Activity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.txtConfirmExitContent), shadowOf(latestDialog()).getMessage().toString());
		// Declining keeps the activity running; the menu's quit item and the login dialog's exit
		// button lead to the same confirmation, whose positive button finishes it.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		pickMenuItem(activity, R.id.menuitemaquit);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		activity = start();
		latestDialog().findViewById(R.id.btnExit).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationKeepsUserAndTab() throws Exception {
		Vin114Activity activity = login("demouser", "demo1234", false);
		touchTab(activity, 1);
		waitUntil(() -> ((ListView) activity.findViewById(R.id.listViewBroadcast)).getAdapter() != null);
		// recreate() rebuilds the activity through saved state; saving the new instance's state
		// shows that user, tab index 1 and the last bulletin reply, whose "2|" is the server's
		// page count, all survived.
		controller.recreate();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		assertFalse(controller.get().isFinishing());
		assertEquals("demouser", state.getString("mUser"));
		assertEquals(1, state.getInt("mTabCurIndex"));
		assertTrue(state.getString("sCurReponse").startsWith("2|"));
	}
}
