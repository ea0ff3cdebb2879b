package vin114.net.querycar;

import java.math.BigInteger;
import java.security.MessageDigest;

// the password as the service checks it: MD5 of its UTF-8 bytes, lowercase hex
public class MyCryTo {
	public static String encrypt(String sText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sText.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
