/*
 * Stands in for com.tozny.crypto.android.AesCbcWithIntegrity (the java-aes-crypto library), which is
 * not served. Written from the project's callers: keys from a password by PBKDF2, AES-CBC with a
 * random IV, and an HMAC-SHA256 over IV and cipher text that is checked before decrypting, so a
 * wrong key fails with a GeneralSecurityException.
 */
package com.tozny.crypto.android;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcWithIntegrity {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final String HMAC = "HmacSHA256";
	private static final int ITERATIONS = 10000;

	/** Derives 128 bits for AES and 256 bits for the HMAC from the password and salt. */
	public static SecretKeys generateKeyFromPassword(final String password, final String salt) throws GeneralSecurityException {
		final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		final byte[] bytes = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, 384)).getEncoded();
		return new SecretKeys(new SecretKeySpec(bytes, 0, 16, "AES"), new SecretKeySpec(bytes, 16, 32, HMAC));
	}

	public static CipherTextIvMac encrypt(final String plainText, final SecretKeys keys)
			throws UnsupportedEncodingException, GeneralSecurityException {
		final byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		final Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, keys.mConfidentialityKey, new IvParameterSpec(iv));
		final byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
		return new CipherTextIvMac(cipherText, iv, mac(iv, cipherText, keys));
	}

	public static String decryptString(final CipherTextIvMac civ, final SecretKeys keys)
			throws UnsupportedEncodingException, GeneralSecurityException {
		if (false == MessageDigest.isEqual(civ.mMac, mac(civ.mIv, civ.mCipherText, keys))) {
			throw new GeneralSecurityException("MAC mismatch: wrong key or altered cipher text");
		}
		final Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, keys.mConfidentialityKey, new IvParameterSpec(civ.mIv));
		return new String(cipher.doFinal(civ.mCipherText), "UTF-8");
	}

	private static byte[] mac(final byte[] iv, final byte[] cipherText, final SecretKeys keys) throws GeneralSecurityException {
		final Mac mac = Mac.getInstance(HMAC);
		mac.init(keys.mIntegrityKey);
		mac.update(iv);
		return mac.doFinal(cipherText);
	}

	/** The AES key and the HMAC key. */
	public static class SecretKeys {
		private final SecretKey mConfidentialityKey;
		private final SecretKey mIntegrityKey;

		SecretKeys(final SecretKey confidentialityKey, final SecretKey integrityKey) {
			mConfidentialityKey = confidentialityKey;
			mIntegrityKey = integrityKey;
		}
	}

	/** Cipher text, IV and MAC; the String form is "iv:mac:cipherText", each part in Base64. */
	public static class CipherTextIvMac {
		private final byte[] mCipherText;
		private final byte[] mIv;
		private final byte[] mMac;

		CipherTextIvMac(final byte[] cipherText, final byte[] iv, final byte[] mac) {
			mCipherText = cipherText;
			mIv = iv;
			mMac = mac;
		}

		/** Parses the String form; anything else throws IllegalArgumentException. */
		public CipherTextIvMac(final String ivMacCipherText) {
			final String[] parts = ivMacCipherText.split(":");
			if (3 != parts.length) {
				throw new IllegalArgumentException("Cannot parse iv:mac:cipherText");
			}
			mIv = Base64.getDecoder().decode(parts[0]);
			mMac = Base64.getDecoder().decode(parts[1]);
			mCipherText = Base64.getDecoder().decode(parts[2]);
		}

		@Override
		public String toString() {
			final Base64.Encoder encoder = Base64.getEncoder();
			return encoder.encodeToString(mIv) + ":" + encoder.encodeToString(mMac) + ":" + encoder.encodeToString(mCipherText);
		}
	}
}
