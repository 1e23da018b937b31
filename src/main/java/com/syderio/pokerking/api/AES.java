package com.syderio.pokerking.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload cipher of the game socket's server replies: AES/ECB/PKCS5Padding keyed by the 16-byte MD5
 * digest of the salt in UTF-8. The salt is the one of the current connection (WELCOME).
 */
public class AES {
	public static String my_salt;

	/** Throws an unchecked exception when the data does not decrypt with this salt. */
	public static byte[] decrypt(byte[] data, String salt) {
		return run(Cipher.DECRYPT_MODE, data, salt);
	}

	public static byte[] encrypt(byte[] data, String salt) {
		return run(Cipher.ENCRYPT_MODE, data, salt);
	}

	private static byte[] run(int mode, byte[] data, String salt) {
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(salt.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
