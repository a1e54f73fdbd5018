package com.welvodex.android.cdac.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;

import java.util.HashMap;

/**
 * A helper class for managing and loading different fonts (assets).
 * The main focus of the class is to use aggressive caching of the fonts (assets).
 */
public class FontsManager {

	private static final String TAG = "cdac.widgets.FontsManager";
	// The fonts map that's used for caching the loaded fonts
	private static HashMap<String, Typeface> fontsMap = null;

	// Helper method that creates the map just in case
	private static HashMap<String, Typeface> getFontsMap() {
		// Created lazily on first lookup and never cleared, so every loaded font stays cached for
		// the process.
		if ( null == fontsMap ) {
			fontsMap = new HashMap<String, Typeface>();
		}
		return fontsMap;
	}

	/**
	 * Helper method for obtaining the {@link Typeface} instance for the provided asset name.
	 * 
	 * @param context
	 *            an Android {@link Context} which could be anyone of the component from the OS component types: Activity,
	 *            Application, etc.
	 * @param asset
	 *            the name of the font asset from the following folder: {@code assets/} from the application's data folder
	 * 
	 * @return an instance of the {@link Typeface} used in our generic font static helper class
	 */
	public static Typeface getFont(final Context context, final String asset) {

		Typeface font;
		if ( null == context ) {
			DLog.e( TAG, "Couldn't get the font because the context[" + context + "] is invalid!" );
			font = null;
		} else if ( TextUtils.isEmpty( asset ) ) {
			// An empty or null asset name returns null without logging or touching the cache.
			font = null;
		} else {
			font = getFontsMap().get( asset );
			if ( null == font ) {
				try {
					// The application context's assets are used, so a cached font does not depend
					// on the caller's context.
					font = Typeface.createFromAsset( context.getApplicationContext().getAssets(), asset );
				} catch ( final Exception e ) { // Make sure the call to this won't bring the entire application down because of
												// missing fonts
					DLog.e( TAG, "Couldn't load the font: " + asset + " using the context: " + context + ".REASON: " + e );
					// Failed loads are not cached, so every later call with the same name tries to
					// load it again.
					return null;
				}
				// Cached under the exact asset name. The same file under a different path string
				// loads a second copy.
				getFontsMap().put( asset, font );
			}
		}

		return font;
	}
}
