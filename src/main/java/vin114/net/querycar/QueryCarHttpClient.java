/*
 * Sends one form POST per call and hands back the whole reply body as text; the caller supplies
 * the full URL and the urlencoded parameter string.
 */
package vin114.net.querycar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class QueryCarHttpClient {
	// posts the form and returns the body as ISO-8859-1 text, so that its bytes can be re-read
	public String httpPost(String sUrl, String sParams) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// The parameters go out as GBK bytes, the encoding the service reads and answers in.
			out.write(sParams.getBytes("GBK"));
			out.close();
			// Any status other than 200 throws with the code, so an error reply's body is never
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), "ISO-8859-1");
		} finally {
			// Runs also when writing, the status check or reading throws.
			conn.disconnect();
		}
	}
}
