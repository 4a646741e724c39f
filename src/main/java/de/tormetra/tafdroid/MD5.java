package de.tormetra.tafdroid;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of texts, written as 32 lowercase hex digits.
 */
public final class MD5 {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5() {
	}

	/**
	 * MD5 of the UTF-8 bytes of the text, as 32 lowercase hex digits. A null text gives null.
	 */
	public static String getHash(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes(UTF_8));
			return toHex(hash);
		} catch (NoSuchAlgorithmException e) {
			// every Java and Android runtime has MD5
			throw new IllegalStateException("MD5 not available", e);
		}
	}

	/**
	 * For a value that is not hashed yet, such as a password just typed in: returns its MD5 as
	 * getHash does, so it can be compared with and sent like the stored hashed value. A null or
	 * empty value is returned as it is (nothing was typed).
	 */
	public static String getNoHash(String plainText) {
		return plainText == null || plainText.isEmpty() ? plainText : getHash(plainText);
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
