package com.welvodex.incrowd.android.framework.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.fendevo.android.core.app.IncrowdException;

import java.util.List;

/**
 * Use this interface in your activity to make the activity work with ContentFragment.
 */
public interface ContentFragmentHost {
    /**
     * Add this flag when adding a {@link ContentFragment} to decide to animate or not
     */
    public static final String FLAG_ANIMATE = "flag.animate";
    /**
     * Add this flag when adding a {@link ContentFragment} to decide to clear the BackStack or not
     */
    public static final String FLAG_CLEAR_BACKSTACK = "flag.clear.backstack";
    /**
     * Add this flag when adding a {@link ContentFragment} to decide: allow to lose if needed
     */
    public static final String FLAG_ALLOW_STATE_LOSS = "flag.allow.state.loss";

    /**
     * Starts a fragment from newIntent
     * @param newIntent the intent describing the fragment to start
     */
    public void startFragment(Intent newIntent);

    /**
     * Starts a fragment for each of the given intents
     * @param intents the intents describing the fragments to start
     */
    public void startFragments(List<Intent> intents);

    /**
     * Starts a new {@link ContentFragment} in the current activity
     * @param fragment a new instance to start
     */
    void startFragment(Fragment fragment);

    /**
     * Sets the title of the specified {@link ContentFragment}
     * @param contentFragment the current fragment to handle
     * @param title a new title for the fragment
     */
    public void setFragmentTitle(ContentFragment contentFragment, String title);

    /**
     * Lets a fragment hand an IncrowdException to its host; how it is handled is up to the
     * implementing activity.
     */
    public void onError(IncrowdException e);

    /**
     * @return the ManagedObjectStorage of the app
     */
    public ManagedObjectStorage getMOS();
}
