/*
 * Wraps one private SharedPreferences file so that values go in encrypted and come out decrypted,
 * while keys stay readable. The constructor derives an AES-256 key from a fixed seed, the package
 * name and the device's Android id. Editor.putString encrypts through encrypt(), and every getter
 * goes through getString and decrypt(). Typed values are stored as their String.valueOf text and
 * parsed back, so getInt on a value written by putString with non-numeric text throws
 * NumberFormatException.
 */
package com.welvodex.android.cdac.secure;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvodex.android.cdac.utils.DLog;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored AES encrypted, with a key derived for this app and device.
 * Keys are stored as written. Every value is kept as text, so a typed getter reads back what the
 * matching put wrote.
 */
public class SecurePreferences {

	private static final String TAG = "SecurePreferences";

	private static final String FILE_NAME = "secure_preferences";

	private static final byte[] SEED = "secure_preferences".getBytes();

	private static final Charset UTF8 = Charset.forName( "UTF-8" );

	private final SharedPreferences mPreferences;

	private final SecretKeySpec mKey;

	public SecurePreferences(final Context context) {
		mPreferences = context.getSharedPreferences( FILE_NAME, Context.MODE_PRIVATE );
		try {
			// generateAesSecretKey returns the 32-byte SHA-256 digest as Base64, and decoding it
			// back gives the raw bytes for a 256-bit key. The same app on another device derives a
			// different key, so copied values read as missing.
			mKey = new SecretKeySpec( CryptographyUtils.decode( CryptographyUtils.generateAesSecretKey( context, SEED ) ), "AES" );
		} catch ( final GeneralSecurityException e ) {
			throw new IllegalStateException( e );
		}
	}

	public boolean contains(final String key) {
		// Checks only the stored key, so it is true even for a value that getString would report
		// as missing.
		return mPreferences.contains( key );
	}

	/**
	 * A value that cannot be decrypted reads as missing.
	 */
	public String getString(final String key, final String defValue) {
		final String value = decrypt( mPreferences.getString( key, null ) );
		return ( null == value ) ? defValue : value;
	}

	public int getInt(final String key, final int defValue) {
		final String value = getString( key, null );
		return ( null == value ) ? defValue : Integer.parseInt( value );
	}

	public long getLong(final String key, final long defValue) {
		final String value = getString( key, null );
		return ( null == value ) ? defValue : Long.parseLong( value );
	}

	public boolean getBoolean(final String key, final boolean defValue) {
		final String value = getString( key, null );
		return ( null == value ) ? defValue : Boolean.parseBoolean( value );
	}

	/**
	 * All entries, keyed as written, with their decrypted values as text.
	 */
	public Map<String, String> getAll() {
		final Map<String, String> all = new HashMap<String, String>();
		for ( final String key : mPreferences.getAll().keySet() ) {
			// An entry whose value cannot be decrypted maps to null.
			all.put( key, getString( key, null ) );
		}
		return all;
	}

	public Editor edit() {
		return new Editor( mPreferences.edit() );
	}

	/** Encrypts with a random IV; the result is the encoded IV followed by the cipher text. */
	private String encrypt(final String value) {
		try {
			// For example, encrypting "42" gives 16 bytes of cipher text after PKCS5 padding, so
			// the stored array is 16 + 16 = 32 bytes, or 44 Base64 characters.
			final byte[] iv = new byte[16];
			new SecureRandom().nextBytes( iv );
			final Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
			cipher.init( Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec( iv ) );
			final byte[] encrypted = cipher.doFinal( value.getBytes( UTF8 ) );
			final byte[] stored = Arrays.copyOf( iv, iv.length + encrypted.length );
			System.arraycopy( encrypted, 0, stored, iv.length, encrypted.length );
			return CryptographyUtils.encode( stored );
		} catch ( final GeneralSecurityException e ) {
			throw new IllegalStateException( e );
		}
	}

	private String decrypt(final String stored) {
		String value = null;
		if ( null != stored ) {
			try {
				final byte[] data = CryptographyUtils.decode( stored );
				final Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
				// The first 16 bytes are the IV written by encrypt, and the rest is the cipher
				// text.
				cipher.init( Cipher.DECRYPT_MODE, mKey, new IvParameterSpec( data, 0, 16 ) );
				value = new String( cipher.doFinal( data, 16, data.length - 16 ), UTF8 );
			} catch ( final GeneralSecurityException | IllegalArgumentException e ) {
				// Bad Base64 or data shorter than the IV raise IllegalArgumentException, and a
				// wrong key or damaged text raises GeneralSecurityException; either way value
				// stays null.
				DLog.w( TAG, "SecurePreferences.decrypt() unreadable value", e );
			}
		}
		return value;
	}

	/**
	 * Edits the preferences; values are encrypted as they are put. Nothing is stored before
	 * apply() or commit().
	 */
	public class Editor {

		private final SharedPreferences.Editor mEditor;

		private Editor(final SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public Editor putString(final String key, final String value) {
			// The value must not be null, because encrypt reads its bytes; to drop an entry, use
			// remove.
			mEditor.putString( key, encrypt( value ) );
			return this;
		}

		public Editor putInt(final String key, final int value) {
			// Stored as text, so 42 becomes "42", which getInt parses back.
			return putString( key, String.valueOf( value ) );
		}

		public Editor putLong(final String key, final long value) {
			return putString( key, String.valueOf( value ) );
		}

		public Editor putBoolean(final String key, final boolean value) {
			return putString( key, String.valueOf( value ) );
		}

		public Editor remove(final String key) {
			mEditor.remove( key );
			return this;
		}

		public Editor clear() {
			mEditor.clear();
			return this;
		}

		public void apply() {
			mEditor.apply();
		}

		public boolean commit() {
			return mEditor.commit();
		}
	}
}
