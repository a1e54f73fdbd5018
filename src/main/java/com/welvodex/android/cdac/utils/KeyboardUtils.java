/*
 * Shows or hides the soft keyboard through the InputMethodManager taken from the view's context.
 */
package com.welvodex.android.cdac.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard. A null view is ignored.
 */
public class KeyboardUtils {

	public static void showKeyboard(final View view) {
		if ( null != view ) {
			// Focus is requested first so that the keyboard is shown for this view.
			view.requestFocus();
			getInputMethodManager( view ).showSoftInput( view, InputMethodManager.SHOW_IMPLICIT );
		}
	}

	public static void hideKeyboard(final View view) {
		if ( null != view ) {
			// Hiding is keyed to the view's window token, not to the view itself.
			getInputMethodManager( view ).hideSoftInputFromWindow( view.getWindowToken(), 0 );
		}
	}

	private static InputMethodManager getInputMethodManager(final View view) {
		return (InputMethodManager) view.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
	}
}
