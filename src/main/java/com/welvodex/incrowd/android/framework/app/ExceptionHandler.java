package com.welvodex.incrowd.android.framework.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.app.IncrowdException;

/**
 * Builds and shows error dialogs for {@link IncrowdException} codes
 */
public class ExceptionHandler {

	public void handleLoginError( FragmentActivity act, IncrowdException exception ) {
		GenericDialogFragment dialog = getErrorDialog( act, exception );
		// getErrorDialog() returns null for unmapped codes. The fallback appends the code in
		// parentheses, e.g. code -4010 gives "… (-4010)".
		if ( null == dialog ) {
			// default message
			String errorMsg = act.getString( R.string.dialog_unknown_login_error );
			errorMsg = errorMsg + " (" + exception.getCode() + ")";
			dialog = buildErrorDialog(
				act.getString( R.string.dialog_login_failed_title ),
				errorMsg
			);
		}
		dialog.show( act.getSupportFragmentManager(), "LoginFailedDialog" );
	}

	public GenericDialogFragment getErrorDialog( Context c, IncrowdException exception ) {
		GenericDialogFragment result = null;
		// Negative codes get the login-failed title. Codes 10, 20 and 21 get a dialog with a null
		// title. Any other code yields null.
		switch ( exception.getCode() ) {
		case -4000:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_unknown_client
				);
			break;
		case -4003:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_credentials_invalid
				);
			break;
		case -4001:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_verify_device
				);
			break;
		case -4019:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_verify_user
				);
			break;
		case -4031:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_user_locked_message
				);
			break;
		case 20:
			result = buildErrorDialog(
				null, c.getString( R.string.dialog_session_expired ) );
			break;
		case 10:
			result = buildErrorDialog(
				null, c.getString( R.string.dialog_connection_issue_undefined ) );
			break;
		case 21:
			result = buildErrorDialog(
				null, c.getString( R.string.dialog_credentials_changed ) );
			break;
		case -1:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_maintenance_scheduled );
			break;
		case -2:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_maintenance_unscheduled );
			break;
		}
		return result;
	}
	
	/**
	 * Resolves both string resources through the given Context, so c must not be null here.
	 */
	public GenericDialogFragment buildErrorDialog( Context c, int titleRef, int msgRef ) {
		return buildErrorDialog( c.getString( titleRef ), c.getString( msgRef ) );
	}
	
	public GenericDialogFragment buildErrorDialog( String title, String message ) {
		GenericDialogFragment dialog = GenericDialogFragment.newDialog( title, message );
        // Non-cancelable, so back presses and outside taps do not dismiss the dialog.
        dialog.setCancelable( false );
        return dialog;
	}

}
