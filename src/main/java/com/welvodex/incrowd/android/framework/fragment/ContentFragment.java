package com.welvodex.incrowd.android.framework.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;

import java.util.List;

/** A simple base fragment for content. Will be invisible without content.
 *
 * <p>This fragment has to be attached to an Activity which is an instance of {@link ContentFragmentHost},
 *  otherwise an {@link IllegalStateException} is thrown.</p>
 *
 *  Simply inherit from this class and implement {@link com.welvodex.incrowd.android.framework.fragment.ContentFragment#getTitle()} to
 *  be able to add the fragment to a activity easily.
 */
public abstract class ContentFragment extends Fragment {

    /**
     * Set in onAttach and null before that; ensureHost checks it before every host call.
     */
    private ContentFragmentHost mContentHost;

    public ContentFragmentHost getHostActivity() {
        return mContentHost;
    }

    /**
     * @return Returns the Intent extra for 'Layout' or 'default' if not provided
     */
    protected String getLayoutExtra() {
        // Assumes an arguments Bundle was set on this fragment; with none, getArguments() returns
        // null and this line throws a NullPointerException.
        return getArguments().getString("incrowd.defines.LAYOUT", "default");
    }

    /**
     * @return returns the Intent extra for 'Type' or empty string if not provided
     */
    protected String getTypeExtra() {
        return getArguments().getString("incrowd.defines.TYPE", "");
    }

    @Override
    public void onAttach(Activity activity) {
        // Checked before super.onAttach, so a host of the wrong type fails before the fragment is
        // attached to it.
        if(!(activity instanceof ContentFragmentHost)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to an activity that implements ContentFragmentHost!");
        }
        mContentHost = (ContentFragmentHost)activity;
        super.onAttach(activity);
    }

    /** Starts a new fragment. It is strongly recommended and often necessary to provide suitable extras in the
     * intent: Consult the respective {@link ContentFragmentHost} for extras understood by this.
     *
     * @param intent the intent describing the fragment to start
     */
    public void startFragment(Intent intent) {
        // Each host call goes through ensureHost, so a call before onAttach fails with an
        // IllegalStateException naming the class, not a NullPointerException.
        ensureHost();
        mContentHost.startFragment(intent);
    }

    public void startFragments(List<Intent> intents) {
        ensureHost();
        mContentHost.startFragments(intents);
    }

    public void startFragment(Fragment fragment) {
        ensureHost();
        mContentHost.startFragment(fragment);
    }

    public void setFragmentTitle(String title) {
        ensureHost();
        mContentHost.setFragmentTitle(this, title);
    }

    public ManagedObjectStorage getMOS() {
        ensureHost();
        return mContentHost.getMOS();
    }

    /**
     * Ensures that this fragment is attached to an activity that implements ContentFragmentHost
     * @throws IllegalStateException
     */
    private void ensureHost() {
        if(mContentHost == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " not attached to an ContentFragmentHost");
        }
    }

    /**
     * @return Title for current Fragment.
     *         Process String with translations. Return null (not "") for no title.
     */
    public abstract String getTitle();

    /**
     * Called when home/up button in action bar is clicked. Overwrite and return true if your fragment
     * handled the action. Then your fragment will be removed from the backstack.
     *
     * @return  true if your fragments handles the action and will be removed from backstack
     */
    public boolean onBackItemSelected() {
        // Default false: the fragment leaves the up action to the host.
        return false;
    }

    /**
     * Called when back was pressed. Overwrite this and return true if you handled to event. Then the
     * activity will not do an default behaviour, i.e. back to the fragment before.
     *
     * @return true if the fragments handled the back event, false otherwise
     */
    public boolean onBackPressed() {
        // Default false: the host applies its own back behaviour.
        return false;
    }
}
