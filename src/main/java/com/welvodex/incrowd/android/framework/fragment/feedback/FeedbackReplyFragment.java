/*
 * Provides a reply text box and send button for one Item, hosted by the feedback list fragment,
 * which must call setItem before any send. Sending checks that the text is non-empty, locks the
 * controls and asks the API service to post the reply. The result comes through a receiver
 * registered from onCreate to onDestroy. It unlocks the controls and, on success, clears the text
 * and notifies the listener. A keyboard request made before the view exists is remembered and
 * served in onViewCreated.
 */
package com.welvodex.incrowd.android.framework.fragment.feedback;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Item;

public class FeedbackReplyFragment extends Fragment
{
	// MEMBERS ================================================================
	public static final String TAG = "FeedbackReplyFragment";
	private EditText mReplyField;
	private Button mSendButton;
	private Item mItem;
	private OnFeedbackSend mListener;
    /**
     * Set when showKeyboard is called before onCreateView has created the text field.
     */
    private boolean mRequestShowPending = false;

	/**
	 * Both outcomes restore the controls that onSendFeedbackReply disabled.
	 */
	private BaseApiReceiver mSendJobCallback = new BaseApiReceiver()
	{
		@Override
        public void onSuccess(Intent intent)
        {
            onSendSuccess();
        }

        @Override
        public boolean onError(Intent intent, IncrowdException optionalError)
        {
            onSendError(intent, optionalError);
            return true;
        }
	};

	// INIT ===================================================================
    public static FeedbackReplyFragment newInstance()
    {
    	FeedbackReplyFragment frag = new FeedbackReplyFragment();
    	return frag;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.lib_feedback_input, container, false);
		mReplyField = (EditText) view.findViewById(R.id.feedback_reply_message);
		mSendButton = (Button) view.findViewById(R.id.feedback_reply_send);

		mSendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the current text at click time, so each tap sends what is typed then.
				onSendFeedbackReply(mReplyField.getEditableText().toString());
			}
		});
		return view;
	};

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Serves a keyboard request made before the view existed.
        if (true == mRequestShowPending)
        {
            showKeyboard();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Register for the send events
		mSendJobCallback.register(getActivity(), new IntentFilter("incrowd.android.services.api.FEEDBACK_SEND_REPLY_CALLBACK"));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate, so send results are received across view
		// recreation but not after destruction.
		mSendJobCallback.unregister(getActivity());
	}

	// GETTERS ================================================================
    public Item getItem()
    {
        return mItem;
    }

    public void setItem(Item item)
    {
        mItem = item;
    }

    public OnFeedbackSend getListener()
    {
    	return mListener;
    }

    public void setListener(OnFeedbackSend listener)
    {
    	mListener = listener;
    }

	// SENDING ================================================================
    protected void onSendFeedbackReply(String reply)
    {
    	// TextUtils.isEmpty is true for null or "", so a reply made only of spaces still passes
    	// and is sent.
    	if (true == TextUtils.isEmpty(reply))
    	{
    		mReplyField.setError(getString(R.string.feedback_reply_empty_error));
    	}
    	else
    	{
			// The field and button stay disabled until a success or error callback, which prevents
			// a second send of the same reply.
			mReplyField.setEnabled(false);
    		mReplyField.setError(null);
    		mSendButton.setEnabled(false);
    		mSendButton.setText(getString(R.string.feedback_reply_sending));
            // Uses mItem, which the host must have set through setItem.
            APIServiceHelper.sendFeedbackReply(getActivity(), mItem.getObjectId(), reply);
    	}
    }

	protected void onSendSuccess()
	{
		// The listener is optional, and without one the controls are still reset.
		if (getListener() != null)
		{
			getListener().onFeedbackSend();
		}

        mReplyField.setText("");
        mReplyField.setEnabled(true);
        mSendButton.setEnabled(true);
        mSendButton.setText(getString(R.string.feedback_reply));
	}

	protected void onSendError(Intent intent, IncrowdException optionalError)
	{
		DLog.w("TAG", getClass().getSimpleName() + ".onSendError() Optional error" + optionalError);
		// Keeps the typed text so the user can retry, and shows the error on the field.
		mReplyField.setError(getString(R.string.feedback_reply_send_error));
        mReplyField.setEnabled(true);
        mSendButton.setEnabled(true);
        mSendButton.setText(getString(R.string.feedback_reply));
	}

    // HELPERS ================================================================
    public void showKeyboard()
    {
        // mReplyField is null until onCreateView runs, so the request is deferred instead of
        // dropped.
        if (null != mReplyField)
        {
            KeyboardUtils.showKeyboard(mReplyField);
            mRequestShowPending = false;
        }
        else
        {
            mRequestShowPending = true;
        }
    }

    public void hideKeyboard()
    {
        KeyboardUtils.hideKeyboard(mReplyField);
    }

    // CLASSES ================================================================
    public interface OnFeedbackSend
    {
    	public void onFeedbackSend();
    }
};
