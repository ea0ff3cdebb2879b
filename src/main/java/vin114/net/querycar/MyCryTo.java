package vin114.net.querycar;

import java.security.MessageDigest;

// the password as the service checks it: MD5 of its UTF-8 bytes, lowercase hex
public class MyCryTo {
	public static String encrypt(String sText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sText.getBytes("UTF-8"));
			StringBuilder sHex = new StringBuilder();
			for (byte b : digest) {
				sHex.append(String.format("%02x", b & 0xff));
			}
			return sHex.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
