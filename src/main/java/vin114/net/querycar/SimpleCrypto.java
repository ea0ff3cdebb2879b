/*
 * Encrypts and decrypts strings with AES in ECB mode and PKCS5 padding, keyed from a seed string;
 * the hex that encrypt returns is what decrypt takes back.
 */
package vin114.net.querycar;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES with a key derived from the seed; the cipher text travels as hex
public class SimpleCrypto {
	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] result = getCipher(seed, Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8"));
		// The width is twice the byte count, so leading zero bytes stay as "00"; a 16-byte block
		// gives 32 hex digits.
		return String.format("%0" + result.length * 2 + "x", new BigInteger(1, result));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// Two hex digits make one byte.
		byte[] enc = new byte[encrypted.length() / 2];
		for (int i = 0; i < enc.length; i++) {
			enc[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(getCipher(seed, Cipher.DECRYPT_MODE).doFinal(enc), "UTF-8");
	}

	private static Cipher getCipher(String seed, int nMode) throws Exception {
		byte[] rawKey = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Only the first 16 of the 32 digest bytes are kept, giving an AES-128 key.
		cipher.init(nMode, new SecretKeySpec(Arrays.copyOf(rawKey, 16), "AES"));
		return cipher;
	}
}
