package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.welvodex.incrowd.android.framework.R;

/**
 * A small helper class which shows a simple generic dialog.
 * <p/>
 * Create the dialog with one of the {@code newDialog} convenience methods and show it:
 * <pre>
 * GenericDialogFragment myDialog = GenericDialogFragment.newDialog(title, message);
 * myDialog.show(getFragmentManager(), "MyTag");
 * </pre>
 */
public class GenericDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * Null means a click only closes the dialog.
     */
    private DialogInterface.OnClickListener mListener = null;

    private String mTitle = null;
    private String mMessage = null;
    private Integer mPositiveText = R.string.dialog_button_positive;
    /**
     * Null means no negative button is added.
     */
    private Integer mNegativeText = null;

    private static final String STATE_TITLE = "state_title";
    private static final String STATE_MESSAGE = "state_message";
    private static final String STATE_POSITIVE_TEXT = "state_positive_text";
    private static final String STATE_NEGATIVE_TEXT = "state_negative_text";


    /**
     * Create a new dialog. Default positive button text is R.string.dialog_button_positive
     *
     * @param listener
     * @param title
     * @param message
     * @return
     */
    public static GenericDialogFragment newDialog(DialogInterface.OnClickListener listener, String title, String message) {
        // Each overload fills in a default and passes on to the fullest one.
        return newDialog(listener, title, message, R.string.dialog_button_positive);
    }

    /**
     * Create a new dialog with a resId for the positive button text
     *
     * @param listener
     * @param title
     * @param message
     * @param positiveButton
     * @return
     */
    public static GenericDialogFragment newDialog(
            DialogInterface.OnClickListener listener, String title, String message, Integer positiveButton) {
        // A null negative text leaves the dialog with only a positive button.
        return newDialog(listener, title, message, positiveButton, null);
    }

    /**
     * Create a new dialog with resIds for the button texts
     *
     * @param listener
     * @param title
     * @param message
     * @param positiveButton
     * @param negativeButton
     * @return
     */
    public static GenericDialogFragment newDialog(
            DialogInterface.OnClickListener listener, String title, String message, Integer positiveButton, Integer negativeButton) {
        GenericDialogFragment fragment = new GenericDialogFragment();
        // All settings are kept in plain fields assigned here, not in an arguments Bundle.
        fragment.mListener = listener;
        fragment.mTitle = title;
        fragment.mMessage = message;
        fragment.mPositiveText = positiveButton;
        fragment.mNegativeText = negativeButton;

        return fragment;
    }

    /**
     * Create a new dialog. Default positive button text is R.string.dialog_button_positive
     *
     * @param title
     * @param message
     * @return
     */
    public static GenericDialogFragment newDialog(String title, String message) {
        // No listener is set, so any button only closes the dialog.
        return newDialog(title, message, R.string.dialog_button_positive);
    }

    /**
     * Create a new dialog with a resId for the positive button text
     *
     * @param title
     * @param message
     * @param ok_button
     * @return
     */
    public static GenericDialogFragment newDialog(String title, String message,
                                                  int ok_button) {
        GenericDialogFragment fragment = new GenericDialogFragment();
        fragment.mTitle = title;
        fragment.mMessage = message;
        // mNegativeText stays null, so this dialog has only a positive button.
        fragment.mPositiveText = ok_button;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(STATE_TITLE);
            mMessage = savedInstanceState.getString(STATE_MESSAGE);
            mPositiveText = (Integer) savedInstanceState.getSerializable(STATE_POSITIVE_TEXT);
            mNegativeText = (Integer) savedInstanceState.getSerializable(STATE_NEGATIVE_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TITLE, mTitle);
        outState.putString(STATE_MESSAGE, mMessage);
        outState.putSerializable(STATE_POSITIVE_TEXT, mPositiveText);
        outState.putSerializable(STATE_NEGATIVE_TEXT, mNegativeText);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositiveText, this);

        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, this);
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
            mListener.onClick(dialog, which);
        }
    }
}
