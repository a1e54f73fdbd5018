package com.fendevo.android.core.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

/**
 * Helpers for the buttons and the visibility of dialogs shown by a DialogFragment.
 */
public class DialogUtils {

    /**
     * @return the button of the fragment's AlertDialog, or null if there is no AlertDialog or button (yet)
     */
    public static Button getAlertButton(DialogFragment fragment, int whichButton) {
        Dialog dialog = fragment.getDialog();
        return (dialog instanceof AlertDialog) ? ((AlertDialog) dialog).getButton(whichButton) : null;
    }

    public static void enableAlertButton(DialogFragment fragment, int whichButton, boolean enabled) {
        Button button = getAlertButton(fragment, whichButton);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * @return TRUE while the fragment is added and its dialog is showing
     */
    public static boolean isVisible(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        return fragment.isAdded() && dialog != null && dialog.isShowing();
    }
}
