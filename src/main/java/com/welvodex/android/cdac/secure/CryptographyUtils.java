package com.welvodex.android.cdac.secure;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

/**
 * Hashing, key and encoding helpers.
 */
public class CryptographyUtils {

	private static final Charset UTF8 = Charset.forName( "UTF-8" );

	/**
	 * The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String createMD5ForString(final String value) {
		final StringBuilder hex = new StringBuilder();
		try {
			for ( final byte b : MessageDigest.getInstance( "MD5" ).digest( value.getBytes( UTF8 ) ) ) {
				hex.append( String.format( "%02x", b ) );
			}
		} catch ( final NoSuchAlgorithmException e ) {
			throw new IllegalStateException( e );
		}
		return hex.toString();
	}

	/**
	 * A new random 256 bit AES key, encoded as text.
	 */
	public static String generateAesSecretValue() throws NoSuchAlgorithmException {
		final KeyGenerator generator = KeyGenerator.getInstance( "AES" );
		generator.init( 256 );
		return encode( generator.generateKey().getEncoded() );
	}

	/**
	 * A 256 bit AES key, encoded as text, derived from the seed, the app's package and the device's
	 * Android id, so the same seed gives the same key on every launch.
	 */
	public static String generateAesSecretKey(final Context context, final byte[] seed) throws NoSuchAlgorithmException {
		final MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
		digest.update( seed );
		digest.update( context.getPackageName().getBytes( UTF8 ) );
		digest.update( String.valueOf( Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID ) ).getBytes( UTF8 ) );
		return encode( digest.digest() );
	}

	public static String encode(final byte[] data) {
		return Base64.encodeToString( data, Base64.NO_WRAP );
	}

	public static byte[] decode(final String encoded) {
		return Base64.decode( encoded, Base64.NO_WRAP );
	}
}
