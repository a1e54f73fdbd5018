/*
 * Shows a titled list of strings and reports the index of the tapped one to a listener. newDialog
 * keeps the title and options both in fields and in the fragment arguments. When the fragment is
 * recreated with empty fields, onCreateDialog restores the title and options from those arguments.
 * The listener lives only in its field and is not restored.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of options and hands the index of the chosen one to the listener.
 */
public class OptionsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private OnOptionSelectedListener mListener = null;
    private String mTitle = null;
    private List<String> mOptions = null;

    private static final String ARG_TITLE = "title";
    private static final String ARG_OPTIONS = "options";

    public static OptionsDialogFragment newDialog(OnOptionSelectedListener listener, String title, List<String> options) {
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        fragment.mListener = listener;
        fragment.mTitle = title;
        fragment.mOptions = options;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // A Bundle takes only an ArrayList, so the options are copied into a new one; null options
        // stay null.
        args.putStringArrayList(ARG_OPTIONS, options != null ? new ArrayList<String>(options) : null);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are empty only on a fragment the system recreated, and then the arguments
        // saved by newDialog refill them.
        if (mOptions == null && getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mOptions = getArguments().getStringArrayList(ARG_OPTIONS);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setItems(mOptions.toArray(new String[mOptions.size()]), this)
                .create();
    }

    /**
     * which is the zero-based position of the tapped item, in the order of mOptions.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
            mListener.onOptionSelected(which);
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int optionIndex);
    }
}
