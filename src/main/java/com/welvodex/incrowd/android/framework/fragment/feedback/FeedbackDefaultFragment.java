/*
 * Shows the stored feedback for one Item as a list and hosts a reply panel fragment beneath it.
 * The Item is read from the arguments in onCreateView. The loader reads stored Feedback for that
 * item, and onFeedbackLoadFinished wraps each record in a row item and binds a fresh adapter. A
 * refresh, or a sent reply, asks the API service to retrieve feedback. Its completion arrives as a
 * local broadcast, listened for only between onResume and onPause, which restarts the loader so
 * the list re-reads storage. Like toggles start from row buttons, and their result either calls
 * refreshFragment or clears the rows' pending-vote marks.
 */
package com.welvodex.incrowd.android.framework.fragment.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectLoader;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Feedback;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.welvodex.incrowd.android.framework.fragment.RefreshableContentFragment;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDefaultFragment extends RefreshableContentFragment
	implements FeedbackReplyFragment.OnFeedbackSend
{
    // MEMBERS ================================================================
    private static final int LOADER_ID = R.layout.lib_fragment_feedback;
    /**
     * Session user id. getView compares it with each feedback's userId to hide the like button on
     * the user's own entries.
     */
    private int mUserId;

    /**
     * Set from the arguments in onCreateView. The loader, analytics and API calls dereference it
     * without a check, so none of them may run before that.
     */
    private Item mItem;
    /**
     * Both receivers are created anew on each resume and set back to null on pause, so null means
     * not registered.
     */
    private BroadcastReceiver mRefreshFeedbackCallback;
    private BroadcastReceiver mToggleFeedbackLikeCallback;

    private ListView mListView;
    private FrameLayout mReplyLayout = null;
    /**
     * Either the instance the child fragment manager restored, or a new one added in onCreateView.
     */
    private FeedbackReplyFragment mReplyFrag = null;
    private View mLoadingBox;
    private View mEmptyContainer;
    private TextView mEmptyView;

    /**
     * onCreateLoader reads mItem. initLoader runs in onActivityCreated, which the support library
     * calls after onCreateView has set it.
     */
    private LoaderManager.LoaderCallbacks<List<Feedback>> mFeedbackLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Feedback>>()
    {
        @Override
        public Loader<List<Feedback>> onCreateLoader(int id, Bundle args)
        {
            // The fetch is scoped to this item's object id, so the list only holds this item's
            // feedback.
            FetchRequest<Feedback> req = Feedback.getFeedbackFetchRequest(mItem.getObjectId(), (CDICStorage) getMOS());
            return new ManagedObjectLoader<Feedback>(getActivity(), req);
        }

        @Override
        public void onLoadFinished(Loader<List<Feedback>> loader, List<Feedback> feedback)
        {
            onFeedbackLoadFinished(feedback);
        }

        @Override
        public void onLoaderReset(Loader<List<Feedback>> loader)
        {
            // Not applicable.
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader with the same id if one exists. onResume restarts it anyway,
        // so the list is always re-read on return.
        getLoaderManager().initLoader(LOADER_ID, null, mFeedbackLoaderCallbacks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.lib_fragment_feedback, null);
        Session session = LibraryApp.getCurrent().getCurrentSession();

        // The caller must supply arguments that carry the item under this key. A missing entry
        // leaves mItem null, and only getTitle and fixUi tolerate that.
        mItem = (Item) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");
        // Assumes a current session exists. A null session fails here with an exception.
        mUserId = session.userID;

        mLoadingBox = view.findViewById(R.id.loading_container);
        mListView = (ListView) view.findViewById(R.id.list);
        mEmptyContainer = view.findViewById(R.id.list_empty_view);
        mEmptyView = (TextView) view.findViewById(R.id.list_empty_view_text);
        // The empty-state text view is optional in the layout, unlike the reply container below.
        if (null != mEmptyView)
        {
            mEmptyView.setText(R.string.feedback_noFeedback);
        }

        // Find the reply fragment
        mReplyLayout = (FrameLayout) view.findViewById(R.id.feedback_reply_fragment);
        // The reply container is mandatory, so a layout without it fails immediately instead of
        // later at the fragment transaction.
        if (null == mReplyLayout)
        {
            throw new RuntimeException("Your content must contain a view with id: 'R.id.feedback_reply_fragment'!");
        }

        // After recreation the child manager restores the reply fragment by itself. Looking it up
        // first avoids adding a second copy to the container.
        Fragment childFrag = getChildFragmentManager().findFragmentById(R.id.feedback_reply_fragment);
        if (childFrag != null)
        {
            mReplyFrag = (FeedbackReplyFragment) childFrag;
        }
        else
        {
            mReplyFrag = FeedbackReplyFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.feedback_reply_fragment, mReplyFrag).commit();
        }
        // The item and listener are plain fields on the reply fragment, so they are set on both
        // paths, including for a restored instance.
        mReplyFrag.setItem(mItem);
        mReplyFrag.setListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // If the keyboard is requested before the reply fragment has its view, it stores the
        // request and shows the keyboard in its own onViewCreated.
        if (true == getArguments().getBoolean("incrowd.defines.EXTRA_SHOW_KEYBOARD", false))
        {
            mReplyFrag.showKeyboard();
        }

        // Reset
        mListView.setVisibility(View.INVISIBLE);

        // Starts a network retrieve. The list stays invisible until the loader delivers data.
        refreshFeedback();
        // Shows or hides the reply panel, with animation, according to whether the item allows
        // writing.
        fixUi(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reset
        mListView.setVisibility(View.INVISIBLE);
        // Restarting on every resume re-reads storage. Broadcasts that arrive while paused are
        // missed because the receivers are unregistered, so the list still shows the latest stored
        // feedback.
        getLoaderManager().restartLoader(LOADER_ID, null, mFeedbackLoaderCallbacks);

        // Register for events regarding feedback
        registerBroadcastCallbacks();

        // Track the feedback view
        AnalyticsController.getInstance().trackScreen(
            String.format("Feedback:%d:%s", mItem.getObjectId(), mItem.getTitle()));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Matches the registration in onResume. Receivers never outlive the resumed state.
        unregisterBroadcastCallbacks();
        mReplyFrag.hideKeyboard();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (null != mReplyFrag)
        {
            // The view can be destroyed after the state has been saved. There a plain commit would
            // throw IllegalStateException, so the removal tolerates losing state.
            getChildFragmentManager().beginTransaction().remove(mReplyFrag).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean getHasRefreshMenuAction()
    {
        // Turns on the refresh action of the base class, which then calls onFragmentRefresh.
        return true;
    }

    @Override
    public void onFragmentRefresh()
    {
        refreshFeedback();
    }

    @Override
    public String getTitle()
    {
        // Null-safe because the title can be asked for before onCreateView sets mItem.
        return (null==mItem) ? null : mItem.getTitle();
    }

    public Item getItem()
    {
        return mItem;
    }

    // BROADCAST ==============================================================
    private void registerBroadcastCallbacks()
    {
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getActivity());
        mRefreshFeedbackCallback = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                APIJob.ApiJobResult result = APIJob.ApiJobResult.getResultFromIntent(intent);
                DLog.d("TAG", getClass().getSimpleName() + ".onReceive result: " + result.name());
                // didRefreshFeedback reloads storage whatever the result, so a failed retrieve
                // still ends the refresh indicator.
                didRefreshFeedback(result);
            }
        };

        mToggleFeedbackLikeCallback = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                APIJob.ApiJobResult result = APIJob.ApiJobResult.getResultFromIntent(intent);
                DLog.d("TAG", getClass().getSimpleName() + ".onReceive result: " + result.name());
                didToggleFeedbackLike(result);
            }
        };

        // These action strings must equal the ones the API service broadcasts, or the callbacks
        // never fire.
        IntentFilter refreshFilter = new IntentFilter("incrowd.android.services.api.FEEDBACK_RETRIEVE_FEEDBACK_CALLBACK");
        IntentFilter toggleLikeFilter = new IntentFilter("incrowd.android.services.api.FEEDBACK_TOGGLE_LIKE_CALLBACK");
        mgr.registerReceiver(mRefreshFeedbackCallback, refreshFilter);
        mgr.registerReceiver(mToggleFeedbackLikeCallback, toggleLikeFilter);
    }

    private void unregisterBroadcastCallbacks()
    {
        // The null checks let this run safely even when no registration happened, for example when
        // called twice.
        if (mRefreshFeedbackCallback != null)
        {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getActivity());
            mgr.unregisterReceiver(mRefreshFeedbackCallback);
            mRefreshFeedbackCallback = null;
        }

        if (mToggleFeedbackLikeCallback != null)
        {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getActivity());
            mgr.unregisterReceiver(mToggleFeedbackLikeCallback);
            mToggleFeedbackLikeCallback = null;
        }
    }

    // UI =====================================================================
    protected void fixUi(boolean animated)
    {
        // With no item the panel counts as not writable and gets hidden.
        boolean showWrite = false;
        if (getItem() != null)
        {
            showWrite = getItem().isFeedbackWriteEnabled();
        }

        // A transaction is committed only when visibility must change. For example, writing
        // enabled and panel hidden gives a slide-in show, while writing enabled and panel shown
        // does nothing.
        if ((true == showWrite) && (true == mReplyFrag.isHidden()))
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (true == animated)
            {
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
            }
            ft.show(mReplyFrag);
            ft.commit();
        }
        else if ((!showWrite) && (!mReplyFrag.isHidden()))
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (true == animated)
            {
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
            }
            ft.hide(mReplyFrag);
            ft.commit();
        }
    }

    // REPLY ==================================================================
    @Override
    public void onFeedbackSend()
    {
        // After a reply is accepted, feedback is fetched again. The new entry then reaches the
        // list through the refresh broadcast and a loader restart, without the analytics event
        // that refreshFeedback records.
        APIServiceHelper.retrieveFeedback(getActivity(), mItem.getObjectId());
    }

    // FEEDBACK HANDLERS ======================================================
    private void refreshFeedback()
    {
        // The event label is the item's object id as a decimal string, for example "42".
        AnalyticsController.getInstance().trackEvent(
            "Feedback",
            "Refresh",
            String.format("%d", mItem.getObjectId()), null);
        APIServiceHelper.retrieveFeedback(getActivity(), mItem.getObjectId());
    }

    private void didRefreshFeedback(APIJob.ApiJobResult result)
    {
        getLoaderManager().restartLoader(LOADER_ID, null, mFeedbackLoaderCallbacks);
        // Tells the base class the refresh has ended, whatever the result was.
        concludeFragmentRefresh();
    }

    private void didToggleFeedbackLike(APIJob.ApiJobResult result)
    {
        // A result other than Ok or Error changes nothing, and the rows stay marked as processing.
        if (APIJob.ApiJobResult.Ok == result)
        {
            DLog.d("TAG", getClass().getSimpleName() + " [Update vote] - OK !!");
            // Only a successful vote triggers a refresh; on error the pending vote marks are
            // cleared so the rows show their buttons again.
            refreshFragment();
        }
        else if (APIJob.ApiJobResult.Error == result)
        {
            DLog.d("TAG", getClass().getSimpleName() + " [Update vote] - ERROR...");
            // The adapter is null until the first load has finished.
            FeedbackArrayAdapter adapter = (FeedbackArrayAdapter) mListView.getAdapter();
            if (null != adapter)
            {
                for (int i = 0; i < adapter.getCount(); i++)
                {
                    // notifyDataSetChanged makes getView rebind each row, which re-enables the
                    // like button and hides the progress bar from the cleared flag.
                    adapter.getItem(i).setIsProcessingVote(false);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onFeedbackLoadFinished(List<Feedback> feedback)
    {
        // We use a ListAdapter so we have to alter the model objects a bit.
        ArrayList<FeedbackRowItem> rowItems = new ArrayList<FeedbackRowItem>();
        // Expects a non-null list. Each load builds new row items, so any pending-vote flags from
        // the previous adapter are dropped.
        for (Feedback f : feedback)
        {
            FeedbackRowItem item = new FeedbackRowItem(f);
            rowItems.add(item);
        }

        FeedbackArrayAdapter adapter = new FeedbackArrayAdapter(getActivity(), R.layout.lib_row_feedback, rowItems);
        mListView.setAdapter(adapter);
        mLoadingBox.setVisibility(View.INVISIBLE);
        // With zero records the empty container appears, but the list is still made visible.
        mEmptyContainer.setVisibility(feedback.isEmpty() == true ? View.VISIBLE : View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // Scrolls back to the first row after every reload.
        mListView.setSelection(0);
    }

    // CLASSES ================================================================
    private static class FeedbackRowWrapper
    {
        private TextView mUsername;
        private TextView mDate;
        private TextView mContent;
        private Button mLikeButton;
        private TextView mLikeText;
        private ProgressBar mProgressBar;

        /**
         * Caches one row's child views once per inflated row. It is stored as the row's tag so
         * recycled rows skip the lookups.
         */
        public FeedbackRowWrapper(View row)
        {
            mUsername = (TextView) row.findViewById(R.id.lib_row_feedback_username);
            mDate = (TextView) row.findViewById(R.id.lib_row_feedback_date);
            mContent = (TextView) row.findViewById(R.id.lib_row_feedback_content);
            mLikeButton = (Button) row.findViewById(R.id.lib_row_feedback_like_button);
            mLikeText = (TextView) row.findViewById(R.id.lib_row_feedback_like);
            mProgressBar = (ProgressBar) row.findViewById(R.id.lib_row_feedback_like_progress);
        }

        /**
         * The arguments are rebound on every getView, including the click listener, because a
         * recycled row may have shown a different feedback before.
         */
        void populateFrom(final Context c, final FeedbackRowItem rowItem,
                          final Feedback feedback, boolean showLikeText, boolean showLikeButton)
        {
            mUsername.setText(feedback.alias);
            // Relative time with second resolution, such as "5 minutes ago". feedback.date must be
            // non-null.
            mDate.setText(DateUtils.getRelativeTimeSpanString(
                            feedback.date.getTime(),
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));

            mContent.setText(feedback.content);
            // The progress state comes from the row item, not the view, so a recycled row shows
            // the right state.
            mProgressBar.setVisibility(rowItem.isProcessingVote() == true ? View.VISIBLE : View.GONE);

            // Set the text of the like button.
            setLikeButtonTitleForFeedback(c, feedback);
            mLikeButton.setVisibility(showLikeButton == true ? View.VISIBLE : View.GONE);
            mLikeButton.setEnabled(!rowItem.isProcessingVote());

            // Populate the (optional) like button
            mLikeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Set the text on the button.
                    setLikeButtonTitleForFeedback(c, feedback);
                    // Disabling at once blocks a second tap. The flag on the row item keeps the
                    // pending state if the row scrolls away and is rebound.
                    v.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    rowItem.setIsProcessingVote(true);

                    // Send the action
                    APIServiceHelper.toggleFeedbackLike(c, feedback.objectId, feedback.didVote);
                }
            });

            // The plural form is chosen by likeCount. For example, 1 selects the singular form and
            // 3 the plural, both filled with the count.
            mLikeText.setText(c.getResources().getQuantityString(
                              R.plurals.feedback_numberOfLikes, feedback.likeCount, feedback.likeCount));
            mLikeText.setVisibility(showLikeText == true ? View.VISIBLE : View.GONE);
        }

        private void setLikeButtonTitleForFeedback(Context c, Feedback feedback)
        {
            // If the user has not voted, the label is the like string, otherwise the unlike
            // string.
            mLikeButton.setText(c.getResources().getString(
                (false == feedback.didVote) ? R.string.feedback_like : R.string.feedback_unlike));
        }
    };

    /**
     * Pairs one Feedback with a UI-only pending-vote flag that lives as long as the adapter that
     * holds it.
     */
    private static class FeedbackRowItem
    {
        private Feedback mContent;
        private boolean mIsProccessingVote = false;

        public FeedbackRowItem(Feedback content)
        {
            mContent = content;
        }

        public Feedback getContent()
        {
            return mContent;
        };

        public void setIsProcessingVote(boolean process)
        {
            mIsProccessingVote = process;
        }

        public boolean isProcessingVote()
        {
            return mIsProccessingVote;
        }
    };

    /**
     * A non-static inner class because getView reads mItem, mUserId and getActivity from the
     * fragment.
     */
    private class FeedbackArrayAdapter extends ArrayAdapter<FeedbackRowItem>
    {
        private final LayoutInflater mLayoutInflater;

        public FeedbackArrayAdapter(Activity activity, int layout, List<FeedbackRowItem> feedbackList)
        {
            super(activity, layout, feedbackList);
            mLayoutInflater = activity.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FeedbackRowItem rowItem = getItem(position);
            Feedback feedback = rowItem.getContent();
            FeedbackRowWrapper wrapper;

            // A view is reused only if its tag is a row wrapper. Otherwise a row is inflated
            // against the parent without attaching, since ListView adds it itself.
            if ((null != convertView) && (null != convertView.getTag()) && (convertView.getTag() instanceof FeedbackRowWrapper))
            {
                wrapper = (FeedbackRowWrapper) convertView.getTag();
            }
            else
            {
                convertView = mLayoutInflater.inflate(R.layout.lib_row_feedback, parent, false);
                wrapper = new FeedbackRowWrapper(convertView);
                convertView.setTag(wrapper);
            }

            // Example: with voting enabled and mUserId 7, a feedback by user 7 shows the like
            // count but no button, and one by user 9 shows both. With voting disabled, neither is
            // shown.
            wrapper.populateFrom(
                    getActivity(),
                    rowItem,
                    feedback,
                    mItem.isFeedbackVoteEnabled(),
                    (mUserId != feedback.userId) && (mItem.isFeedbackVoteEnabled()) ? true : false);
            return convertView;
        }
    }
}
