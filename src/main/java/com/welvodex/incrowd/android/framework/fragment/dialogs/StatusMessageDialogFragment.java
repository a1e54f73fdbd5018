/*
 * Shows a StatusMessage taken from the fragment arguments as an alert dialog. A blocking message
 * gets no OK button and cannot be cancelled. A message with a link gets a neutral button whose
 * clicks go to a StatusMessageDialogListener, which FragmentUtils.getParent resolves when the
 * fragment attaches. Without a message in the arguments, the fragment turns off dialog display and
 * dismisses itself, so no dialog is ever built.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.R;
import com.fendevo.android.core.api.StatusMessageApiResponses;

public class StatusMessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static interface StatusMessageDialogListener {
        void onOpenLink(@NonNull StatusMessageApiResponses.StatusLink link);
    }

    private StatusMessageDialogListener mListener = null;
    private StatusMessageApiResponses.StatusMessage mStatusMessage = null;

    public static StatusMessageDialogFragment newDialog(@NonNull StatusMessageApiResponses.StatusMessage statusMessage) {
        StatusMessageDialogFragment f = new StatusMessageDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("incrowd.intent.extra.in_app_status", statusMessage);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is resolved again on every attach, so it follows the current parent after
        // recreation.
        mListener = FragmentUtils.getParent(this, StatusMessageDialogListener.class, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("incrowd.intent.extra.in_app_status")) {
            mStatusMessage = (StatusMessageApiResponses.StatusMessage) getArguments().getSerializable("incrowd.intent.extra.in_app_status");
        }

        if(mStatusMessage == null) {
            // With showsDialog false, onCreateDialog is not called, which keeps it from
            // dereferencing the null message.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
             builder.setMessage(mStatusMessage.getMessage());
          // Cancelability mirrors the blocking flag: a blocking message can be closed neither by
          // back nor by an outside touch, and it also gets no positive button.
          setCancelable(!mStatusMessage.isBlocking());

        if(!mStatusMessage.isBlocking()) {
            builder.setPositiveButton(R.string.ok, null);
        }

        if(mStatusMessage.hasLink()) {
            StatusMessageApiResponses.StatusLink link = mStatusMessage.getLink();
            // The null listener here is replaced in onShow. A button listener set directly does
            // not auto-dismiss the AlertDialog, so opening the link leaves the dialog on screen.
            builder.setNeutralButton(link.getCaption(), null);

        }

        final AlertDialog alertDialog = builder.create();
        // AlertDialog buttons are only available once the dialog is shown, which is why the
        // neutral button is wired up here rather than in the builder.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                // the neutral button only exists when the message has a link
                if(button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StatusMessageDialogFragment.this.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
            }
        });

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The neutral button is only added when a link exists, and hasLink repeats that guard
        // before getLink is used.
        if(DialogInterface.BUTTON_NEUTRAL == which && mStatusMessage.hasLink()) {
            mListener.onOpenLink(mStatusMessage.getLink());
        }
    }
}
