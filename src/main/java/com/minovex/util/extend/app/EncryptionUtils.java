/*
 * Hashes the UTF-8 bytes of a string with MD5 or SHA-1 through one shared digest helper.
 */
package com.minovex.util.extend.app;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类，结果为小写十六进制
 */
public class EncryptionUtils {

	public static String MD5(String str) {
		return digest("MD5", str);
	}

	public static String SHA1(String str) {
		return digest("SHA-1", str);
	}

	private static String digest(String algorithm, String str) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff maps a negative byte into 0 to 255, and %02x keeps two digits:
				// -1 gives "ff" and 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Wraps the checked exception so that MD5 and SHA1 need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
