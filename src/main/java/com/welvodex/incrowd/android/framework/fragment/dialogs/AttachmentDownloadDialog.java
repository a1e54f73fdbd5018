/*
 * Shows a non-cancelable dialog that tracks the download of one attachment and reacts to broadcast
 * callbacks about it. newDialog puts the attachment into the arguments, and onCreate reads it
 * back. Between onStart and onStop a DownloadAttachmentReceiver listens for the attachment job
 * callback action and ignores events whose attachment is not equal to this one. Progress events
 * redraw the bar. A finished download opens the attachment, and an error shows a toast. The
 * dismiss button leaves the download running and shows a notification for it instead.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvodex.android.cdac.widgets.CDButton;
import com.welvodex.android.cdac.widgets.CDTextView;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;
import com.welvodex.incrowd.android.framework.attachment.DownloadAttachmentReceiver;
import com.welvodex.incrowd.android.framework.database.model.Attachment;

import java.io.Serializable;

/**
 * Attachment download dialog fragment. Shows up when an attachment gets downloaded
 * by the {@link AttachmentController}
 */
public class AttachmentDownloadDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "AttachmentDownloadDialog";
    private static final String EXTRA_ATTACHMENT = "com.welvodex.incrowd.android.EXTRA_ATTACHMENT";

    private Attachment mAttachment = null;

    private CDTextView mTitleView = null;
    private CDTextView mMessageView = null;
    private ProgressBar mProgressbar = null;
    private CDButton mDismissButton = null;
    /**
     * -1 means no progress has been reported yet, so updateUI keeps the bar indeterminate until
     * the first progress event arrives.
     */
    private int mCurrentProgress = -1;

    public static AttachmentDownloadDialog newDialog(Attachment attachment) {
        AttachmentDownloadDialog fragment = new AttachmentDownloadDialog();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ATTACHMENT, attachment);
        fragment.setArguments(args);
        // Back press and outside touches cannot close the dialog; only the dismiss button or a
        // finish or error event for this attachment calls dismiss.
        fragment.setCancelable(false);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable extra = getArguments().getSerializable(EXTRA_ATTACHMENT);
        if(extra != null && extra instanceof Attachment) {
            mAttachment = (Attachment) extra;
        } else {
            // A missing or wrongly typed argument fails here at creation, before updateUI would
            // dereference a null attachment.
            throw new IllegalArgumentException("Attachment not supplied");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lib_dialog_attachment_download, container);

        mTitleView = (CDTextView) v.findViewById(R.id.dialog_attachment_title);
        mMessageView = (CDTextView) v.findViewById(R.id.dialog_attachment_message);
        mProgressbar = (ProgressBar) v.findViewById(R.id.dialog_attachment_progressbar);
        mDismissButton = (CDButton) v.findViewById(R.id.dialog_attachment_dismiss);
        mDismissButton.setOnClickListener(this);

        // The views must be looked up before updateUI runs; onResume repeats the call so a reshown
        // dialog reflects the last stored progress.
        updateUI();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // register to attachment events
        IntentFilter filter = new IntentFilter("incrowd.android.services.api.ATTACHMENT_JOB_CALLBACK");
        // The receiver is registered only from onStart to onStop, so events broadcast while the
        // dialog is stopped are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCallbackReceiver, filter);

    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCallbackReceiver);
    }

    private void updateUI() {
        // TextUtils.isEmpty covers both null and empty, and in either case the title keeps the
        // text from the layout.
        if(!TextUtils.isEmpty(mAttachment.originalFilename)) {
            mTitleView.setText(mAttachment.originalFilename);
        }

        if(-1 == mCurrentProgress) {
            // not started yet
            mProgressbar.setIndeterminate(true);
        } else {
            mProgressbar.setIndeterminate(false);
            mProgressbar.setProgress(mCurrentProgress);
        }
    }

    /**
     * The dismiss button is the only view wired to this listener.
     */
    @Override
    public void onClick(View v) {
        dismissAndContinue();
    }

    private void dismissAndOpenAttachment() {
        AttachmentController.getInstance().openAttachment(getActivity(), mAttachment);
        dismiss();
    }

    private void dismissAndContinue() {
        AttachmentController.getInstance().showDownloadNotificationForAttachment(mAttachment);
        dismiss();
    }

    private void dismissWithError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        dismiss();
    }

    DownloadAttachmentReceiver mCallbackReceiver = new DownloadAttachmentReceiver() {

        @Override
        public void onDownloadError(Context context, Attachment a, String errorMsg) {
            if(true == mAttachment.equals(a)) {
                dismissWithError(getString(R.string.attachment_download_failed));
            }
        }

        @Override
        public void onDownloadFinished(Context context, Attachment a) {
            if(true == mAttachment.equals(a)) {
                dismissAndOpenAttachment();
            }
        }

        @Override
        public void onDownloadProgress(Context context, Attachment a, float progress) {
            if(true == mAttachment.equals(a)) {
                // Progress arrives as a fraction; 0.375f becomes 37.5, and the int cast truncates
                // it to 37 on the bar's default 0 to 100 scale.
                mCurrentProgress = (int)(progress * 100);
                updateUI();
            }
        }
    };
}
