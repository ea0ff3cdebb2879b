// Stand-in for the vehicle-information web service behind Vin114Activity.URLBASE, which can't be
// had here. Start it from the project root with `java stubs/QueryCarServer.java PORT` (0 picks a
// free port; the port is printed) and point the app at it with the JVM's proxy settings
// https.proxyHost=127.0.0.1 and https.proxyPort=PORT: it tunnels each CONNECT to itself and speaks
// TLS only, with the self-signed certificate for the service's host in querycar.p12 (password
// querycar), which the app's JVM is to trust. It answers in GBK from the data files beside it:
// accounts.txt (user, password, user info), bulletins.txt (time:content) and wmi.txt (WMI, maker,
// country). Decoded VIN queries are logged per user in memory, as long as it runs.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QueryCarServer {
	static final Charset GBK = Charset.forName("GBK");
	static final String TRANSLIT = "ABCDEFGHJKLMNPRSTUVWXYZ", TRANSLIT_VALUES = "12345678123457923456789";
	static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
	static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";
	static final Map<String, List<String>> vinLogs = new HashMap<>();
	static Map<String, String[]> accounts, makers;
	static List<String> bulletins;

	// the tab-separated rows of a data file, by their first field
	static Map<String, String[]> table(String file) throws IOException {
		Map<String, String[]> rows = new HashMap<>();
		for (String line : Files.readAllLines(Path.of(file))) {
			String[] fields = line.split("\t");
			rows.put(fields[0], fields);
		}
		return rows;
	}

	public static void main(String[] args) throws Exception {
		accounts = table("stubs/accounts.txt");
		makers = table("stubs/wmi.txt");
		bulletins = Files.readAllLines(Path.of("stubs/bulletins.txt"));
		char[] password = "querycar".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(Path.of("stubs/querycar.p12")), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/vin2011/", QueryCarServer::handle);
		server.start();
		ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("QueryCarServer listening on port " + proxy.getLocalPort());
		while (true) {
			Socket client = proxy.accept();
			new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
		}
	}

	// answers the proxy request (CONNECT, whatever host it names) once its headers are read, then
	// passes the bytes both ways between the client and the TLS service
	static void tunnel(Socket client, int servicePort) {
		try (client; Socket service = new Socket(InetAddress.getLoopbackAddress(), servicePort)) {
			InputStream in = client.getInputStream();
			for (int last = 0, c; (c = in.read()) >= 0 && !(c == '\n' && last == '\n');) {
				last = c == '\r' ? last : c;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(GBK));
			new Thread(() -> {
				try {
					in.transferTo(service.getOutputStream());
					service.shutdownOutput();
				} catch (IOException ex) {
					// the tunnel is closed below
				}
			}).start();
			service.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException ex) {
			// a dropped connection ends its tunnel only
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), GBK);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), GBK));
			}
		}
		String call = exchange.getRequestURI().getPath().replaceAll(".*/", "") + "?op=" + form.get("op");
		String answer;
		int status = 200;
		if (call.equals("member.do?op=toLoginCS")) {
			String[] account = account(form.get("txtUserName"), form.get("pswPassWord"));
			answer = account == null ? "Wrong user name or password" : "OK," + account[2];
		} else if (call.equals("carinfo.do?op=doDecodeVINCS")) {
			answer = decode(form.get("txtUserName"), form.get("pswPassWord"), form.getOrDefault("vin", ""));
		} else if (call.equals("bulletin.do?op=doBulletinList")) {
			answer = page(bulletins, form);
		} else if (call.equals("vinlog.do?op=toVinLogList")) {
			answer = account(form.get("name"), form.get("pwd")) == null ? "Wrong user name or password"
					: page(vinLogs.getOrDefault(form.get("name"), List.of()), form);
		} else {
			answer = "No such request: " + call;
			status = 404;
		}
		byte[] bytes = answer.getBytes(GBK);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	// the account whose password, through MD5 as lowercase hex, is the one sent; else null
	static String[] account(String user, String sentPassword) throws IOException {
		String[] account = accounts.get(user);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return account != null && HexFormat.of().formatHex(md5.digest(account[1].getBytes("UTF-8")))
					.equals(sentPassword) ? account : null;
		} catch (java.security.NoSuchAlgorithmException ex) {
			throw new IOException(ex);
		}
	}

	static String decode(String user, String password, String vin) throws IOException {
		vin = vin.trim().toUpperCase();
		if (account(user, password) == null) {
			return html("Error", "Wrong user name or password");
		}
		String error = null;
		int sum = 0;
		if (vin.length() != 17) {
			error = "a VIN has 17 characters, this one has " + vin.length();
		} else if (!vin.matches("[A-HJ-NPR-Z0-9]*")) {
			error = "a VIN holds only digits and letters other than I, O and Q";
		} else {
			for (int i = 0; i < 17; i++) {
				char c = vin.charAt(i);
				int letter = TRANSLIT.indexOf(c);
				sum += WEIGHTS[i] * (letter < 0 ? c - '0' : TRANSLIT_VALUES.charAt(letter) - '0');
			}
			char check = sum % 11 == 10 ? 'X' : (char) ('0' + sum % 11);
			if (vin.charAt(8) != check) {
				error = "its check digit (position 9) is " + vin.charAt(8) + ", the other characters give " + check;
			} else if (YEAR_CODES.indexOf(vin.charAt(9)) < 0) {
				error = "position 10 holds no model year code";
			}
		}
		if (error != null) {
			return html("Invalid VIN", "The VIN " + vin + " is not valid: " + error + ".");
		}
		// the year code repeats every 30 years; a letter at position 7 marks the cycle from 2010
		int year = 1980 + YEAR_CODES.indexOf(vin.charAt(9)) + (Character.isLetter(vin.charAt(6)) ? 30 : 0);
		String[] maker = makers.getOrDefault(vin.substring(0, 3), new String[] {"", "unknown maker", "unknown country"});
		vinLogs.computeIfAbsent(user, u -> new ArrayList<>()).add(0,
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH.mm.ss")) + ":" + vin + " "
						+ maker[1] + " " + year);
		return html("VIN " + vin, "<table><tr><td>Maker</td><td>" + maker[1] + "</td></tr><tr><td>Country</td><td>"
				+ maker[2] + "</td></tr><tr><td>Model year</td><td>" + year + "</td></tr><tr><td>Plant</td><td>"
				+ vin.charAt(10) + "</td></tr><tr><td>Serial number</td><td>" + vin.substring(11)
				+ "</td></tr></table>");
	}

	static String html(String title, String content) {
		return "<html><body><h3>" + title + "</h3>" + content + "</body></html>";
	}

	// "<pages>|<row>\n..." for the page asked for, counted from 1, of num rows each
	static String page(List<String> rows, Map<String, String> form) {
		int num = Integer.parseInt(form.getOrDefault("num", "15"));
		int page = Integer.parseInt(form.getOrDefault("page", "1"));
		StringBuilder answer = new StringBuilder((rows.size() + num - 1) / num + "|");
		for (int i = Math.max(0, (page - 1) * num); i < Math.min(rows.size(), page * num); i++) {
			answer.append(rows.get(i)).append('\n');
		}
		return answer.toString();
	}
}
