package com.welvodex.incrowd.android.framework.activity.loading;

import android.content.Context;
import android.text.TextUtils;

/**
 * LoadingAction is designed to make simple action doing minor IO
 * each Action should start a IO operation (either blocking or non) and call finish to tell the manager it is done
 * Sample actions may be gathering required information from Api jobs
 *
 */
public abstract class LoadingAction {

    /**
     * Implemented by LoadingActionManager, which sets itself on each action just before calling
     * start.
     */
    public interface LoadingActionListener {
        /* callback to notify a LoadingAction is finished */
        void onActionComplete(LoadingAction action);
        /* allow for internal actions to add subactions dynamically */
        void addAction(LoadingAction action);
    }

    private String mActionName = null;
    /**
     * finish calls this without a null check. An action must get a listener before it can finish.
     */
    LoadingActionListener mListener;


    /**
     * Default constructor
     * no action name
     */
    public LoadingAction() {
    }

    /**
     * Initialize a new loading action and set the action name
     * Action name will be used in logs to identify your action
     *
     * @param actionName name to describe the action
     */
    public LoadingAction(String actionName) {
        mActionName = actionName;
    }

    /**
     * Set the listener to register for events from this action
     *
     * @param listener listener to register for updates
     */
    public void setListener(LoadingActionListener listener) {
        mListener = listener;
    }

    public LoadingActionListener getListener() {
        return mListener;
    }


    /**
     * Implementing actions should define what actions are required
     * start should always trigger an Asynchronous operation and report on it's completion with a call to finish
     * If start would complete without any detectable IO complete it should still call finish to avoid holding up the remaining actions
     *
     * @param context context to allow for resource access and intents to be written
     */
    public abstract void start(Context context);


    /**
     * Gets the action name
     *
     * @return action name
     */
    public String getName() {
        return mActionName;
    }


    /**
     * Tell the action to pause for now, called to notify implementing actions the app is paused,
     * any running actions should be paused / cancelled as well
     *
     * @param context context to allow for resource access and intents to be written
     */
    public void pause(Context context) {
        //no-op
    }


    /**
     * Tell the manager the action is finished
     * This will notify listener on completion,
     * will always pause action before calling onActionComplete
     *
     * @param context context to allow for resource access and intents to be written
     */
    public void finish(Context context) {
        // Pause runs first, so the action's listeners and receivers are gone before the manager
        // drops it and may end the queue.
        pause(context);
        mListener.onActionComplete(this);
    }

    @Override
    public String toString() {
        // Used in the manager's logs. A null or empty name falls back to Object's class@hash form.
        if (TextUtils.isEmpty(mActionName)) {
            return super.toString();
        }
        return mActionName;
    }
}
