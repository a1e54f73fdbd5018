package com.welvodex.incrowd.android.framework.activity.loading;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;

import java.util.ArrayList;
import java.util.List;

/**
 * LoadingActionManager is a class designed to execute SLOW Async and multi-Async actions easily
 * Scheduled actions are started while the queue is running and paused when the queue is stopped
 * Actions themselves are responsible for setting up async work and keeping track of it's completion
 * Actions may add actions to the action list during execution
 *
 */
public class LoadingActionManager implements LoadingAction.LoadingActionListener {

    /**
     * start does nothing, so the action never finishes by itself. It holds the queue open until
     * removeAction(String) removes it by name.
     */
    public static class PlaceholderAction extends LoadingAction {
        public PlaceholderAction(String actionTag) {
            super(actionTag);
        }

        @Override
        public void start(Context context) {
        }
    }

    public interface OnFinished {
        void onAllFinished(LoadingActionManager manager);
    }

    private LoadingActivity mActivity;
    private List<LoadingAction> mRunningActions;      //actions running
    private List<LoadingAction> mScheduledActions; //actions waiting to start
    private OnFinished mFinishedListener;
    /**
     * While false, added actions are only scheduled. startQueue sets it and starts them.
     */
    private boolean mRunningQueue = false;


    /**
     * Constructor takes in the activity to run actions in and an OnFinished handler
     *
     * @param activity    context to use in execution
     * @param mFinishedListener  completion listener to set
     */
    LoadingActionManager(LoadingActivity activity, OnFinished mFinishedListener) {
        mRunningActions = new ArrayList<>();
        mScheduledActions = new ArrayList<>();
        this.mActivity = activity;
        this.mFinishedListener = mFinishedListener;
    }

    public void startQueue() {
        // This is a no-op only when the queue already runs and nothing waits. Otherwise every
        // scheduled action is started.
        if (true == mRunningQueue && 0 == mScheduledActions.size()) {
            return;
        }
        mRunningQueue = true;
        startScheduledActions();
    }

    private void startScheduledActions() {
        if (true == mRunningQueue) {
            // Iterates a copy, because start may add actions or finish synchronously, and both
            // change the lists.
            for (LoadingAction action : new ArrayList<>(mScheduledActions)) {
                // Skips actions that a nested call already started or that were removed.
                if (!mScheduledActions.remove(action)) {
                    continue;
                }
                // Added to the running list before start, so a finish inside start finds and
                // removes it.
                mRunningActions.add(action);
                //register each action as the listener
                action.setListener(this);
                //start the action
                action.start(mActivity);
            }
        }
    }

    public void stopQueue() {
        // Running actions go back to the scheduled list and are paused. On the next startQueue,
        // start is called on them again, so they restart rather than resume.
        if (false == mRunningQueue && 0 == mRunningActions.size()) {
            return;
        }
        // Iterates a copy, so a pause that changes the lists does not break the loop.
        for (LoadingAction action : new ArrayList<>(mRunningActions)) {
            mScheduledActions.add(action);
            action.pause(mActivity);
        }
        mRunningActions.clear();
        mRunningQueue = false;
    }


    /**
     * The finished listener fires on every call that leaves both lists empty, even for an action
     * that was in neither list.
     */
    public void removeAction(LoadingAction action) {
        mRunningActions.remove(action);
        mScheduledActions.remove(action);

        DLog.d(LoadingActivity.TAG, getClass().getSimpleName() + ".removeAction() action:" + action + " remaining:" + mRunningActions.size() + " running , " + mScheduledActions.size() + " scheduled");
        if (0 == mRunningActions.size() && 0 == mScheduledActions.size()) {
            DLog.d(LoadingActivity.TAG, getClass().getSimpleName() + ".removeAction() all actions finished");
            this.mFinishedListener.onAllFinished(this);
        } else {
            DLog.d(LoadingActivity.TAG, getClass().getSimpleName() + ".removeAction() remaining:" + mRunningActions + "\tscheduled:" + mScheduledActions);
        }
    }

    @Override
    public void addAction(LoadingAction action) {
        // When the queue is stopped, the action only waits here until the next startQueue.
        mScheduledActions.add(action);
        startScheduledActions();
    }

    /**
     * Adds a no-op action under this name, so the queue cannot finish until removeAction(String)
     * is called with the same name.
     */
    public void addAction(@NonNull String actionName) {
        PlaceholderAction placeholder = new PlaceholderAction(actionName);
        addAction(placeholder);
    }

    public void removeAction(@NonNull String actionTag) {
        // Walks backwards, so removals do not shift entries not yet visited. Every action whose
        // name matches, ignoring case, is removed. Actions with a null name never match.
        for (int i = mRunningActions.size(); i > 0; i--) {
            LoadingAction action = mRunningActions.get(i - 1);
            if (actionTag.equalsIgnoreCase(action.getName())) {
                removeAction(action);
            }
        }
        for (int i = mScheduledActions.size(); i > 0; i--) {
            LoadingAction action = mScheduledActions.get(i - 1);
            if (actionTag.equalsIgnoreCase(action.getName())) {
                removeAction(action);
            }
        }
    }


    @Override
    public void onActionComplete(LoadingAction action) {
        // Completion is handled as removal, which may end the whole queue.
        removeAction(action);
    }

}
