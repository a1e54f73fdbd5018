/*
 * Maps IncrowdException codes to error dialogs. getErrorDialog picks a title and message for each
 * known code. handleLoginError shows that dialog, or builds a generic login-failure dialog when
 * getErrorDialog has no match. Both buildErrorDialog overloads end in the String form, so every
 * dialog made here is non-cancelable.
 */
package com.welvodex.incrowd.android.framework.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

/**
 * Builds and shows error dialogs for {@link IncrowdException} codes
 */
public class ExceptionHandler {

	public void handleLoginError( FragmentActivity act, IncrowdException exception ) {
		GenericDialogFragment dialog = getErrorDialog( act, exception );
		// Null means the code has no case in getErrorDialog; for example code 42 yields the
		// unknown-login-error text followed by " (42)".
		if ( null == dialog ) {
			// default message
			String errorMsg = act.getString( R.string.dialog_unknown_login_error );
			errorMsg = errorMsg + " (" + exception.getCode() + ")";
			dialog = buildErrorDialog(
				act.getString( R.string.dialog_login_failed_title ),
				errorMsg
			);
		}
		// Shown through the support fragment manager under a fixed tag, whichever branch produced
		// the dialog.
		dialog.show( act.getSupportFragmentManager(), "LoginFailedDialog" );
	}

	public GenericDialogFragment getErrorDialog( Context c, IncrowdException exception ) {
		GenericDialogFragment result = null;
		// Codes without a case leave result null, so callers must check for null before showing
		// it.
		switch ( exception.getCode() ) {
		case ErrorCodes.API_UNKNOWN_CLIENT_ERROR:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_unknown_client
				);
			break;
		case ErrorCodes.API_INVALID_CREDENTIALS:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_credentials_invalid
				);
			break;
		case ErrorCodes.API_DEVICE_NOT_ACTIVATED:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_verify_device
				);
			break;
		case ErrorCodes.API_USER_NOT_ACTIVATED:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_verify_user
				);
			break;
		case ErrorCodes.API_USER_LOCKED_OUT:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_user_locked_message
				);
			break;
		// These three session and connection codes pass a null title, giving a message-only dialog
		// rather than the login-failed title.
		case ErrorCodes.APP_AUTH_CHECK_TIME:
			result = buildErrorDialog(
				null, c.getString( R.string.dialog_session_expired ) );
			break;
		case ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE:
			result = buildErrorDialog(
				null, c.getString( R.string.dialog_connection_issue_undefined ) );
			break;
		case ErrorCodes.APP_AUTH_PWD_CHANGED:
			result = buildErrorDialog(
				null, c.getString( R.string.dialog_credentials_changed ) );
			break;
		case ErrorCodes.API_SYSTEM_MAINTENANCE_SCHEDULED:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_maintenance_scheduled );
			break;
		case ErrorCodes.API_SYSTEM_MAINTENANCE_UNSCHEDULED:
			result = buildErrorDialog(
				c,
				R.string.dialog_login_failed_title, R.string.dialog_maintenance_unscheduled );
			break;
		}
		return result;
	}
	
	/**
	 * Resolves both string resource ids through the given context, then delegates to the String
	 * overload.
	 */
	public GenericDialogFragment buildErrorDialog( Context c, int titleRef, int msgRef ) {
		return buildErrorDialog( c.getString( titleRef ), c.getString( msgRef ) );
	}
	
	public GenericDialogFragment buildErrorDialog( String title, String message ) {
		GenericDialogFragment dialog = GenericDialogFragment.newDialog( title, message );
        // With cancelable false, a back press or outside touch does not dismiss the dialog.
        dialog.setCancelable( false );
        return dialog;
	}

}
