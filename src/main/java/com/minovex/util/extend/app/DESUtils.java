/*
 * Turns Base64 ciphertext back into UTF-8 text in one call; any decoding or decryption failure
 * propagates to the caller as an exception.
 */
package com.minovex.util.extend.app;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES解密：DES/CBC/PKCS5Padding，密钥与向量均为key的前8个字节，密文为Base64
 */
public class DESUtils {

	/**
	 * 不是密文时抛出异常，调用处会按明文处理
	 */
	public static String decryptDES(String data, String key) throws Exception {
		// Arrays.copyOf cuts longer keys to eight bytes and pads shorter ones with zero bytes.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
		// Surrounding whitespace is trimmed before Base64 decoding.
		return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
	}
}
