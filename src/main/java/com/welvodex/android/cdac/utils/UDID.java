package com.welvodex.android.cdac.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.welvodex.android.cdac.secure.CryptographyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * This class is aimed to generate an UDID (unique device ID) for the current running device.
 * <p>
 * The final {@link String} is taken from the first usable of the following values:
 * <ul>
 * <li>Unique per device/sim-card id (ex: IMEI)</li>
 * <li>System's Settings secure android id ({@link android.provider.Settings.Secure#ANDROID_ID})</li>
 * <li>Random generated value</li>
 * </ul>
 * </p>
 * <p>
 * <em><strong>Note:</strong> In order to have this working it <strong>requires</strong> the permission
 * {@code android.permission.READ_PHONE_STATE}</em>
 * </p>
 * 
 */
public class UDID {

	private static final String TAG = "UUID";

	// First generated UDID
	private static String uniqueDeviceIdentifier = null;

	/**
	 * The result is the file name for the stored id. It must come out the same on every launch, or
	 * the stored file is not found and a new id is generated.
	 */
	private static String generateName(final Context ctx) {
		final byte[] seed = "udid".getBytes();
		String name;
		try {
			final String passwd = CryptographyUtils.generateAesSecretKey( ctx, seed );
			name = Base64.encodeToString( passwd.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE );
		} catch ( final Exception e ) {
			DLog.d( TAG, "UDID.generateName()", e );
			// On any failure the plain seed text becomes the file name.
			name = new String( seed );
		}

		return name;
	}

	/**
	 * Retrieves the stored UDID or generates a new one if one wasn't previously stored.
	 */
	public static String getUDID(final Context ctx) {

		// The first id read is cached for the process lifetime. Later calls touch neither the file
		// nor the system services.
		if ( true == TextUtils.isEmpty( uniqueDeviceIdentifier ) ) {
			final File fDevUDID = new File( ctx.getFilesDir(), generateName( ctx ) );
			try {
				// Write the device UDID to the generated file
				if ( !fDevUDID.exists() ) {
					// Written only when absent, so the id survives restarts until the app's files
					// are deleted.
					writeInstallationFile( fDevUDID, generateUDID( ctx ) );
				}
				// Now read it and store it for in-memory access
				uniqueDeviceIdentifier = readInstallationFile( fDevUDID );
			} catch ( final Exception e ) {
				e.printStackTrace();
				// Any read or write failure surfaces as an unchecked exception, and the cache
				// stays empty, so the next call retries.
				throw new RuntimeException( e );
			}
		}

		return uniqueDeviceIdentifier;
	}

	/**
	 * Generates a 40 characters device identifier
	 * <p>
	 * Uses the first non-empty of the following strings:
	 * <ul>
	 * <li>Unique per device/sim-card id (ex: IMEI)</li>
	 * <li>System's Settings secure android id ({@link android.provider.Settings.Secure#ANDROID_ID})</li>
	 * <li>Random generated value</li>
	 * </ul>
	 * </p>
	 * <p>
	 * <b>REMARK:</b> Shorter identifiers are left-padded with zeroes; longer ones are truncated.
	 * </p>
	 * 
	 * @param c
	 *            the context from where we can get the system's unique identifiers
	 * 
	 * @return the device's UDID
	 */
	private static String generateUDID(final Context c) {
		String uuid = null;

		try {
			final TelephonyManager tManager = ( (TelephonyManager) c.getSystemService( Context.TELEPHONY_SERVICE ) );
			// A null service or an empty device id falls through to the Android id below.
			uuid = ( null == tManager ) ? null : tManager.getDeviceId(); // If running in some emulator or on some virtual
																			// device the device id can be empty

			if ( true == TextUtils.isEmpty( uuid ) ) { // If the telephone manager was unable to give us a unique per-device
														// id, we
														// attempt to get the secure Android id
				uuid = Settings.Secure.getString( c.getContentResolver(), Settings.Secure.ANDROID_ID );
			}

		} catch ( final Exception e ) { // Needs catching to make sure the application won't crash
			DLog.e( TAG, "UDID.generateUDID(): failed to generate a udid:", e );
			// The empty string sends control to the random fallback below instead of leaving the
			// id null.
			uuid = ""; // We need a non-null string so that in case we don't have an UDID we can go for
						// a randomly generated one
		}

		// If all of the above used calls gave back empty strings/unusable, then use this instead:
		if ( TextUtils.isEmpty( uuid ) ) {
			// A random UUID string is 36 characters, so it ends up with 4 leading zeros.
			uuid = UUID.randomUUID().toString();
		}

		// Now, make sure the to-return string has exact the same length
		final int sha1KeyLen = 40;
		final int uuidLen = uuid.length();

		// Worked example: a 15-digit device id gets 25 leading zeros to reach 40 characters.
		// Anything over 40 keeps only its first 40 characters.
		if ( uuidLen > sha1KeyLen ) {
			uuid = uuid.substring( 0, sha1KeyLen );
		} else { // Pad as needed to correctly reach the desired length
			for ( int i = 0; i < sha1KeyLen - uuidLen; i++ ) {
				uuid = "0" + uuid;
			}
		}

		return uuid;
	}

	/*
	 * Helper methods that store the UDID in an encoded file in the application's files folder.
	 */

	private static String readInstallationFile(final File installation) throws IOException {

		final RandomAccessFile f = new RandomAccessFile( installation, "r" );
		// The whole file is read at once. Its length is cast to int.
		final byte[] bytes;
		try {
			bytes = new byte[(int) f.length()];
			f.readFully( bytes );
		} finally {
			IOUtils.close( f );
		}

		// The default charset is used both here and in writeInstallationFile, so reading and
		// writing must stay symmetric.
		final String encodedDVD = new String( bytes );

		return new String( CryptographyUtils.decode( encodedDVD ) );
	}

	private static void writeInstallationFile(final File installation, final String uuid) throws IOException {
		final FileOutputStream out = new FileOutputStream( installation );
		try {
			final String encodedUUID = CryptographyUtils.encode( uuid.getBytes() );
			out.write( encodedUUID.getBytes() );
		} finally {
			IOUtils.close( out );
		}
	}
}
