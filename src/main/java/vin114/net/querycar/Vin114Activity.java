/*
 * Drives a vehicle-number lookup app. A login dialog posts the user name and password to a server,
 * and an "OK" reply swaps in a main screen with a query tab and two paged list tabs. Every network
 * call takes the same path: a click handler fills sCurUrl, sCurParam and nMsgWhat, onThreadReqURL
 * posts them on a background thread, and mHandler on the UI thread routes the reply by message
 * code (1 login, 2 query, 3 bulletin list, 4 history list). List replies become time/content rows
 * and a page count, which setPageState turns into enabled paging buttons and a page label.
 */
package vin114.net.querycar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;

public class Vin114Activity extends Activity {
	/**
	 * Credentials from the login dialog; mPwd stays in plain form in memory and is passed through
	 * getPasswordToTransfer each time a request body needs it.
	 */
	private String mUser;
	private String mPwd;
	private boolean mIsRememberPwd;

	/**
	 * Request state shared with onThreadReqURL: a handler sets the URL and form body here,
	 * onThreadReqURL copies them into finals before its thread starts, and mHandler overwrites
	 * sCurReponse with each reply (null when the request failed).
	 */
	private String sCurUrl;
	private String sCurParam;
	private String sCurReponse;
	/**
	 * Text after the leading "OK " of a successful login reply, rendered as HTML in the main
	 * view's user label.
	 */
	private String sCurUserInfo;

	private Handler mHandler;
	private ProgressDialog m_Dialog;
	private AlertDialog dlgLogin;

	private EditText mEditVin;
	private EditText mEditUser;
	private EditText mEditPassword;
	private CheckBox mCheckBoxRemberPwd;
	private Button mBtnQuery;
	private TextView mTextViewCurUser;
	private WebView webView;
	private ViewFlipper mViewFlipper=null;
	private ListView mListViewBroadcast,mListViewHistory;
	private TextView mTextViewCurPage;
	private ImageButton mBtnFirst,mBtnPrev,mBtnNext,mBtnLast;
	private ImageView  mTab;
	/**
	 * 0 is the query tab, 1 the bulletin list, 2 the history list; the paging buttons and
	 * setCurPage act only on 1 and 2.
	 */
	private int mTabCurIndex;
	
	/**
	 * Code for the next request; it becomes Message.what, so it picks which branch of mHandler
	 * handles the reply.
	 */
	private int nMsgWhat;

	private static final String CONFIGXML = "QueryCarConfig.xml";
	private static final String PWD = "QueryCarPass";
	private static final String URLBASE = "https://www.querycar.example/vin2011";

     final String mimeType = "text/html";
     final String encoding = "gb2312";

	private static final String TAG = "QueryCarActivity";
	
	/**
	 * -1 means this list has never been fetched, which makes changeTab request page 0 on first
	 * show; after a reply it holds the page count from parseMessage (0 on failure). The current
	 * page is zero-based.
	 */
	private int mCountPageBroad=-1;
	private int mCurPageBroad=0;
	
	private int mCountPageHistory=-1;
	private int mCurPageHistory=0;
	
	/**
	 * Rows per page, sent to the server as the num parameter.
	 */
	final int nNumBroad=15;
	final int nNumHistory=10;
	
	/**
	 * Builds a new adapter on each call, binding each row map's "time" and "content" keys to the
	 * two text views of the row layout, so the previous page's rows are replaced.
	 */
	private void fillListData(ArrayList<HashMap<String, Object>> data,ListView listView)
	{
		SimpleAdapter adapter = new SimpleAdapter(
				this,
				data,
				R.layout.listview,
				new String[]{"time","content"},
				new int[]{R.id.textViewTime,R.id.textViewContent});
		listView.setAdapter(adapter);		
	}
	/**
	 * Loads the saved login settings before createLoginDlg prefills its fields. The stored
	 * password is decrypted only when it is non-empty and the remember flag is set; otherwise mPwd
	 * is cleared. Exceptions are logged and swallowed.
	 */
	private void initLoginDlgData() {
		try{
			SharedPreferences sp = getSharedPreferences(Vin114Activity.CONFIGXML,
					Context.MODE_PRIVATE);
			mIsRememberPwd = sp.getBoolean("bRememberPwd", false);
			mUser = sp.getString("User", "demouser");
			mPwd  = sp.getString("Password", "");
			if (mPwd.length()>0 && mIsRememberPwd) {
				mPwd = SimpleCrypto.decrypt(Vin114Activity.PWD, mPwd);
			} else {
				mPwd = "";
			}
		}catch(Exception ex)
		{
			Log.v(TAG, ex.toString());
			ex.printStackTrace();	
		}
	}

	/**
	 * The dialog is not cancelable, so it closes only through a successful login (dismissed in
	 * onServerResponseLogin) or the exit confirmation.
	 */
	private void createLoginDlg() {
		try{
		// create login dialog
		LayoutInflater factory = LayoutInflater.from(this);
		final View DialogView = factory.inflate(R.layout.login, null);
		TextView txtViewRegister = (TextView)DialogView.findViewById(R.id.textViewRegister);
		mEditUser = (EditText)DialogView.findViewById(R.id.txtUser);
		mEditPassword = (EditText)DialogView.findViewById(R.id.txtPassword);
		mCheckBoxRemberPwd = (CheckBox)DialogView.findViewById(R.id.checkBoxRememberPwd);
        Log.v(TAG, "find control");
		mEditUser.setText(mUser);
		mEditPassword.setText(mPwd);
		mCheckBoxRemberPwd.setChecked(mIsRememberPwd);
        Log.v(TAG, "set control");
		
		String sRegister = getResources().getString(R.string.registerprompt);		
		txtViewRegister.setText(Html.fromHtml(sRegister));
		
		Button btnLogin,btnExit;
		btnLogin = (Button)DialogView.findViewById(R.id.btnLogin);
		btnExit = (Button)DialogView.findViewById(R.id.btnExit); 
		btnLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mUser = mEditUser.getText().toString();
				mPwd  = mEditPassword.getText().toString();
				mIsRememberPwd  = mCheckBoxRemberPwd.isChecked();
				// Login uses message code 1, so the reply goes to onServerResponseLogin; the
				// password is sent through getPasswordToTransfer, not as typed.
				sCurUrl = URLBASE+"/member.do?op=toLoginCS";
				sCurParam = "txtUserName="+mUser;
				sCurParam += "&pswPassWord=";
				sCurParam += getPasswordToTransfer(mPwd);
				sCurReponse = null;
				nMsgWhat = 1;
				onThreadReqURL(R.string.logining);
			}
		});
		btnExit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onExit();
			}
		});
		dlgLogin = new AlertDialog.Builder(this)
		.setView(DialogView)
		.setCancelable(false)
		.create();
		dlgLogin.show();
		}catch(Exception ex)
		{
			Log.v(TAG, ex.toString());
			ex.printStackTrace();	
		}
	}
	/**
	 * nArg is 1 only when the HTTP post and re-decoding succeeded. A reply starting with "OK"
	 * means success, and the text from index 3 on is kept as user info: "OK Welcome" gives
	 * "Welcome", while "OK" alone gives an empty string. Any other reply is shown verbatim as the
	 * error message.
	 */
	private void onServerResponseLogin(int nArg)
	{
		if (nArg == 1 ) {
			if (sCurReponse.startsWith("OK")) {
				sCurUserInfo = "";
				if(sCurReponse.length() > 3){
					sCurUserInfo = sCurReponse.substring(3);
				}
				// remember user and pwd
				String sPwdEncode = mPwd;
				try{
			    // The password is stored encrypted when remember is checked, and as an empty
			    // string otherwise, so initLoginDlgData leaves the field blank on the next start.
			    if(mIsRememberPwd){
			    	sPwdEncode = SimpleCrypto.encrypt(Vin114Activity.PWD, sPwdEncode);
			    }else{
			    	sPwdEncode = "";
			    }
				}catch(Exception ex)
				{
					Log.v(TAG, ex.toString());
					ex.printStackTrace();	
				}
				SharedPreferences sp = getSharedPreferences(
						Vin114Activity.CONFIGXML, Activity.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("User", mUser);
				editor.putString("Password", sPwdEncode);
				editor.putBoolean("bRememberPwd", mIsRememberPwd);
				editor.commit();
				
				// The dialog is dismissed before jumpToMainView replaces the content view with the
				// main layout.
				Log.v(TAG, "jump to view");
				// remove dlg
				dlgLogin.dismiss();
				// show main ui
				jumpToMainView();
			} else {
				// create a dlg to alert error also this is return by server
				new AlertDialog.Builder(this)
						.setTitle(R.string.login_error)
						.setMessage(sCurReponse)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			}
		} else {//-Error Connect to Server
			new AlertDialog.Builder(this).setTitle(R.string.login_error)
					.setMessage(R.string.txtErrorNet).setPositiveButton(R.string.ok, null).show();
		}
	}
	/**
	 * The flipper's child 0 is the query page and child 1 holds both list views; changeTab shows
	 * child 1 for either list tab, and setPageState toggles which list is visible.
	 */
	private void setupDlg()
	{
		mTabCurIndex=0;
		mViewFlipper=(ViewFlipper)findViewById(R.id.viewFlipper1);
		mListViewBroadcast= (ListView) findViewById(R.id.listViewBroadcast);
		mListViewHistory= (ListView) findViewById(R.id.listViewHistory);
		mTab=(ImageView)findViewById(R.id.tab);
		mViewFlipper.setDisplayedChild(mTabCurIndex);
		//把背景改为图片状的背景
		getWindow().setBackgroundDrawableResource(R.drawable.bkcolor);
		mTab.setOnTouchListener(new OnTouchListener(){
        public boolean onTouch(View v,MotionEvent event){        	
        	int x=(int)event.getX();
        	int y=(int)event.getY();
        	// the tab image is split into three equal parts, one per tab
        	int nWidth=mTab.getWidth()/3;
        	int nLeft = mTab.getLeft();
			Log.v(TAG, "onTouch=>Action:"+Integer.toString(event.getAction())+
				   "X:"+Integer.toString(x)+",Y:"+Integer.toString(y)+",nWidth:"+Integer.toString(nWidth)+
				   "Left:"+Integer.toString(nLeft));
        	
        	//可以多次设置不同的IMG图片，这样点击一次可以在多个图片间切换
        	if(event.getAction()==MotionEvent.ACTION_DOWN)
        	{
        	if ( x < nWidth)
        	  changeTab(0);
        	else if ( x < nWidth*2 )
        		changeTab(1);
        	else 
        		changeTab(2);
			Log.v(TAG, "mTabCurIndex:"+Integer.toString(mTabCurIndex));
	    	// Only ACTION_DOWN is consumed; other actions return false and fall through to default
	    	// handling.
	    	return true;
        	}
        	return false;
        }
		});
	}
	/**
	 * Selecting the tab already shown does nothing, so repeated taps do not refetch. The first
	 * visit to a list tab (count still -1) fetches page 0; later visits only redraw the paging
	 * state from the cached count and page.
	 */
	public void changeTab(int nIndex)
	{
		if (nIndex == mTabCurIndex )
			return;
		mTabCurIndex = nIndex;
		
		if (mTabCurIndex > 2 )
			mTabCurIndex = 0;
		if( mTabCurIndex == 0 )
			mTab.setImageResource(R.drawable.tabmainl);
		else if( mTabCurIndex == 1 )
			mTab.setImageResource(R.drawable.tabmainm);
		else 
			mTab.setImageResource(R.drawable.tabmainr);

		if( mTabCurIndex == 1 || mTabCurIndex == 2 )
		{
			//if current tab first show,re-query this page
			if((mTabCurIndex == 1 && mCountPageBroad==-1) || (mTabCurIndex == 2 && mCountPageHistory==-1))
				setCurPage(0);
			else
				setPageState(mTabCurIndex);			
		}
		mViewFlipper.setDisplayedChild(mTabCurIndex==0?0:1);
	}
	private String getPasswordToTransfer(String sPass) {
		return MyCryTo.encrypt(sPass);
	}

	/**
	 * mHandler is created here on the UI thread, so handleMessage runs there and may touch views
	 * that the request thread must not touch. The login dialog is built only after the saved
	 * settings are loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// process incoming messages here
				sCurReponse = (String) msg.obj;
				//login
				if (msg.what == 1) {
					onServerResponseLogin(msg.arg1);
				}
				//query
				else if (msg.what == 2) {
					if (msg.arg1 == 1 ) {
						// A null base URL loads the server's HTML reply as a standalone page.
						webView.loadDataWithBaseURL(null, sCurReponse, mimeType, "UTF-8", null);
					} else {//-Error Connect to Server
						webView.loadDataWithBaseURL(null, getResources().getString(R.string.txtErrorNet), mimeType, "UTF-8", null);
					}
				}
				//query broading or history
				else if(msg.what == 3 || msg.what== 4)
				{
					ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
					int nCurTabIndex = 0;
					if (msg.what== 3) {
						// parseMessage fills data and returns the page count, which setPageState
						// then uses to enable the paging buttons.
						mCountPageBroad = parseMessage(sCurReponse,data);
						fillListData(data,mListViewBroadcast);
						nCurTabIndex = 1;
					}else {
						mCountPageHistory = parseMessage(sCurReponse,data);
						fillListData(data,mListViewHistory);
						nCurTabIndex = 2;
					}
					setPageState(nCurTabIndex);
				}
			}
		};

		initLoginDlgData();
		createLoginDlg();
	}

	// 保存或回复数据
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the session fields, including the plain password, into the bundle; view state such
		// as list contents and page counts is not saved.
		savedInstanceState.putString("mUser", mUser);
		savedInstanceState.putString("mPwd", mPwd);
		savedInstanceState.putBoolean("mIsRememberPwd", mIsRememberPwd);
		savedInstanceState.putString("sCurUrl", sCurUrl);
		savedInstanceState.putString("sCurParam", sCurParam);
		savedInstanceState.putString("sCurReponse", sCurReponse);
		savedInstanceState.putString("sCurUserInfo", sCurUserInfo);
	    savedInstanceState.putInt("mTabCurIndex", mTabCurIndex);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Runs after onCreate, so these values arrive after the login dialog has already been built
	 * from the saved preferences.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mUser = savedInstanceState.getString("mUser");
		mPwd = savedInstanceState.getString("mPwd");
		mIsRememberPwd = savedInstanceState.getBoolean("mIsRememberPwd");
		sCurUrl = savedInstanceState.getString("sCurUrl");
		sCurParam = savedInstanceState.getString("sCurParam");
		sCurReponse = savedInstanceState.getString("sCurReponse");
		sCurUserInfo = savedInstanceState.getString("sCurUserInfo");
		mTabCurIndex = savedInstanceState.getInt("mTabCurIndex");
	}
	/**
	 * With 5 pages on the last page (index 4), First and Prev stay enabled, Next and Last are
	 * disabled, and the label reads "5/5". With a count of 0 or -1, every button is disabled and
	 * the label shows page 1 over that count.
	 */
	private void setPageState(int nTabCurIndex)
	{
      String sTextCurPage;
      boolean bEnableFirst=true;
      boolean bEnablePrev=true;
      boolean bEnableNext=true;
      boolean bEnableLast=true;      
      if (nTabCurIndex==1) {
    	  mListViewBroadcast.setVisibility(View.VISIBLE);
    	  mListViewHistory.setVisibility(View.GONE);
    	  if (mCountPageBroad > 0) {
    		  if(mCurPageBroad==0)
    		  {
    	          bEnableFirst=false;
    	          bEnablePrev=false;
    		  }
    		  if (mCurPageBroad==mCountPageBroad-1) {
		          bEnableNext=false;
		          bEnableLast=false;				
    		  }
    	  } else {
	          bEnableFirst=false;
	          bEnablePrev=false;
	          bEnableNext=false;
	          bEnableLast=false;
    	  }
    	  sTextCurPage = Integer.toString(mCurPageBroad+1)+
    	                 "/"+Integer.toString(mCountPageBroad);
      }
      else {
    	  mListViewBroadcast.setVisibility(View.GONE);
    	  mListViewHistory.setVisibility(View.VISIBLE);     	  
    	  if (mCountPageHistory > 0) {
    		  if(mCurPageHistory==0)
    		  {
    	          bEnableFirst=false;
    	          bEnablePrev=false;
    		  }
    		  if (mCurPageHistory==mCountPageHistory-1) {
		          bEnableNext=false;
		          bEnableLast=false;				
    		  }
    	  } else {
	          bEnableFirst=false;
	          bEnablePrev=false;
	          bEnableNext=false;
	          bEnableLast=false;
    	  }
    	  sTextCurPage = Integer.toString(mCurPageHistory+1)+
                         "/"+Integer.toString(mCountPageHistory);
      }
      mBtnFirst.setEnabled(bEnableFirst);
      mBtnPrev.setEnabled(bEnablePrev);
      mBtnNext.setEnabled(bEnableNext);
      mBtnLast.setEnabled(bEnableLast);
      mTextViewCurPage.setText(sTextCurPage);
	}

	/**
	 * The progress dialog covers the request. URL, body and code are captured into finals first,
	 * so a later click that changes the shared fields cannot alter a request already in flight.
	 * The dialog is dismissed in finally even if the post throws, and only then is the reply
	 * message sent.
	 */
	private void onThreadReqURL(int nResReqing) {
		m_Dialog = new ProgressDialog(this);
		m_Dialog.setTitle(getResources().getString(R.string.pls_waiting));
		m_Dialog.setMessage(getResources().getString(nResReqing));
		m_Dialog.show();
		final ProgressDialog dlgReq = m_Dialog;
		final String hostUrl = sCurUrl, sParam = sCurParam;
		final int nWhat = nMsgWhat;
		// create thread to receive data
		new Thread() {
			@Override
			public void run() {
				int nRespone = 0;
				String sReponse = null;
				try {
					try {
						QueryCarHttpClient httpClient = new QueryCarHttpClient();
						sReponse = httpClient.httpPost(hostUrl, sParam);
						// Taking the ISO-8859-1 bytes restores one byte per character, and
						// decoding them as GBK rebuilds the server's multibyte text.
						sReponse = new String(sReponse.getBytes("ISO-8859-1"),"GBK"); 
						// Reached only when both the post and the re-decoding succeed; otherwise
						// mHandler gets arg1 0 and a null reply.
						nRespone = 1;
						Log.v(TAG, "return data:"+sReponse);
					} catch (Exception ex) {
						Log.v(TAG, ex.toString());
						ex.printStackTrace();
					}
				} finally {
					dlgReq.dismiss();
				}
				Message message = new Message();
				message.what = nWhat;
				message.arg1 = nRespone;
				message.obj = sReponse;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Must run only after a successful login, since it reads sCurUserInfo and replaces the whole
	 * content view. The list widgets are bound in setupDlg, and the paging widgets are bound here
	 * before any tab change can call setPageState.
	 */
	public void jumpToMainView() {
		// show main ui
		setContentView(R.layout.main);
		setupDlg();

		mTextViewCurPage = (TextView)findViewById(R.id.textCurPage);
		mTextViewCurUser = (TextView)findViewById(R.id.textViewCurUser);
		mBtnQuery = (Button) findViewById(R.id.queryBtn);
		mEditVin = (EditText) findViewById(R.id.editVin);
		webView = (WebView) findViewById(R.id.webView1);
		mTextViewCurUser.setText(Html.fromHtml(sCurUserInfo));
		mBtnQuery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "mBtnQuery_setOnClickListener_onClick");
				String sVin = mEditVin.getText().toString();
				// The query resends the credentials with each request, along with the VIN typed by
				// the user; code 2 routes the HTML reply to the web view.
				sCurParam = "txtUserName="+mUser;
				sCurParam += "&pswPassWord=";
				sCurParam += getPasswordToTransfer(mPwd);
				sCurParam += "&vin=";
				sCurParam += sVin;
				sCurUrl = URLBASE + "/carinfo.do?op=doDecodeVINCS";
				sCurReponse = null;
				nMsgWhat = 2;
				onThreadReqURL(R.string.querying);
			}
		});
		
		mBtnFirst=(ImageButton)findViewById(R.id.btnPageFirst);
		mBtnPrev=(ImageButton)findViewById(R.id.btnPagePrev);
		mBtnNext=(ImageButton)findViewById(R.id.btnPageNext);
		mBtnLast=(ImageButton)findViewById(R.id.btnPageLast);
		mBtnFirst.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setCurPage(0);
			}
		});
		mBtnPrev.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Prev and Next do not clamp; they rely on setPageState disabling these buttons on
				// the first and last page. On tab 0 they do nothing.
				if (mTabCurIndex==1) {
					setCurPage(mCurPageBroad-1);
				}else if (mTabCurIndex==2) {
					setCurPage(mCurPageHistory-1);
				}
			}
		});		
		mBtnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTabCurIndex==1) {
					setCurPage(mCurPageBroad+1);
				}else if (mTabCurIndex==2) {
					setCurPage(mCurPageHistory+1);
				}
			}
		});		
		mBtnLast.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTabCurIndex==1) {
					// Before the first fetch the count is -1, which would request page -2 here;
					// setPageState keeps Last disabled while the count is not positive.
					setCurPage(mCountPageBroad-1);
				}else if (mTabCurIndex==2) {
					setCurPage(mCountPageHistory-1);
				}
			}
		});			
	}

	/**
	 * nPage is zero-based and the server page is one-based, so nPage 0 sends page=1. The current
	 * page is recorded before the reply arrives. Tab 0 makes no request.
	 */
	private void setCurPage(int nPage)
	{
		if (mTabCurIndex == 1 ) {
			sCurUrl = URLBASE + "/bulletin.do?op=doBulletinList";
			sCurParam = "page="+Integer.toString(nPage+1);
            sCurParam += "&num="+Integer.toString(nNumBroad);			
			Log.v(TAG, sCurParam);
			sCurReponse = null;
			nMsgWhat = 3;
			mCurPageBroad = nPage;
			onThreadReqURL(R.string.querybroading);			
		} else if (mTabCurIndex == 2) {
			sCurUrl = URLBASE + "/vinlog.do?op=toVinLogList";
			sCurParam = "name="+mUser;
			sCurParam += "&pwd=";
			sCurParam += getPasswordToTransfer(mPwd);
			sCurParam += "&page="+Integer.toString(nPage+1);
            sCurParam += "&num="+Integer.toString(nNumHistory);
			sCurReponse = null;
			nMsgWhat = 4;
			mCurPageHistory = nPage;
			onThreadReqURL(R.string.queryhistorying);			
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sysmenupop, menu);
		return true;
	}

	/**
	 * Every branch falls through to the superclass result after handling its item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuitemhelp: {
			LayoutInflater factory = LayoutInflater.from(this);
			View DialogViewHelp = factory.inflate(R.layout.help, null);
			AlertDialog dlgHelp = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.MenuItem_Help))
					.setView(DialogViewHelp)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dlgHelp.show();
		}
			break;
			case R.id.menuitemabout: {				
				LayoutInflater factory = LayoutInflater.from(this);
				View DialogViewAbout = factory.inflate(R.layout.about,
						null);
				AlertDialog dlgAbout = new AlertDialog.Builder(this)
						.setTitle(
								getResources().getString(R.string.MenuItem_About))
						.setView(DialogViewAbout)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dlgAbout.show();
			}
			break;
		case R.id.menuitemaquit: {
			onExit();
		}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a confirmation; only Yes finishes the activity, and No just closes the dialog.
	 */
	private void onExit() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.txtConfirmTitle)
				.setMessage(R.string.txtConfirmExitContent)
				.setPositiveButton(
						R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Vin114Activity.this.finish();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * The back key always asks for exit confirmation instead of closing the activity directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRes = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 当按下返回键
			onExit();
			bRes = true;
		} else
			bRes = super.onKeyDown(keyCode, event);
		return bRes;
	}
	
	//parse message: "<page count>|<time>:<content>\n..."
	private int parseMessage(String sRet,ArrayList<HashMap<String, Object>> data)
	{
		// Expects "<count>|<line>\n<line>...", where each line is split at its first colon into
		// time and content: "2|0601:First\n0602:Second" returns 2 with two rows. Lines without a
		// colon after index 0 are skipped. A null reply, or one with no "|" after index 0, yields
		// a single error row and returns 0.
		int nFind= -1;
		int nPageCount = 0;
		boolean bSuccess=false;
		if ( sRet != null) {
			nFind = sRet.indexOf("|");
			if (nFind > 0) {
				bSuccess = true;
			}else {
				bSuccess = false;
			}
		} else {//-Error Connect to Server
	    	sRet = getResources().getString(R.string.txtErrorNet);
		}
		if (bSuccess) {
			String sCount= sRet.substring(0,nFind);
			String sAll= sRet.substring(nFind+1);
			nPageCount = Integer.parseInt(sCount);
			String sz[] = sAll.split("\n");
			for (int i=0;i<sz.length;i++) {
				int nFindSp = sz[i].indexOf(":");
				if ( nFindSp > 0 ) {
					 HashMap<String, Object> item = new HashMap<String, Object>();
					 String sTime = sz[i].substring(0,nFindSp);
					 String sContent = sz[i].substring(nFindSp+1);
					 item.put("time", sTime);
					 item.put("content",sContent);
					 data.add(item);
				}
			}
		} else {
			 HashMap<String, Object> item = new HashMap<String, Object>();
			 item.put("time", getResources().getString(R.string.txtError));
			 item.put("content",sRet);
			 data.add(item);				
		}		
		return nPageCount;
	}
}
