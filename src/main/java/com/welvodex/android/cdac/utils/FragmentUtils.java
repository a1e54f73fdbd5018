package com.welvodex.android.cdac.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * This is a placeholder class where we add methods related to Fragments' management.
 * 
 */
public class FragmentUtils {

	/**
	 * Non-mandatory form: returns null, never throws, when no parent implements the interface.
	 */
	@Nullable
	public static <T> T getParent(@NonNull final Fragment fragment, @NonNull final Class<T> theInterface) {
		return getParent( fragment, theInterface, false );
	}

	/**
	 * Allows getting the parent Fragment/FragmentActivity for the given Fragment if any.
	 * 
	 * In order to allow both parents. Android offers two methods. While the bad part is that is seems we need to work
	 * with quite an ugly nested method calls, the good part is that the indirection level is quite small.<br/>
	 * 
	 * @param fragment
	 *            the Fragment that wants to get his parent
	 * @param theInterface
	 *            the interface to return from the parent. This is the correct way to decouple classes
	 */
	@Nullable
	@SuppressWarnings ("unchecked")
	public static <T> T getParent(@NonNull final Fragment fragment, @NonNull final Class<T> theInterface, final boolean mandatory) {

		Object theParent = null;
		final Fragment parentFragment = fragment.getParentFragment();
		final Activity parentActivity = fragment.getActivity();

		// The parent fragment is checked before the activity. For a nested fragment whose parent
		// fragment and activity both implement the interface, the parent fragment is returned.
		if ( theInterface.isInstance( parentFragment ) ) {
			// We have found the fragment and is safe to cast it
			theParent = parentFragment;
		} else if ( theInterface.isInstance( parentActivity ) ) {
			// We have found the activity and is safe to cast it
			theParent = parentActivity;
		} else if ( mandatory ) {
			String parentsName = parentActivity.getClass().getSimpleName();
			if ( null != parentFragment ) {
				parentsName += " or " + parentFragment.getClass().getSimpleName();
			}
			// Reached only when mandatory is true and neither parent matched. The message names
			// the activity and, if present, the parent fragment.
			throw new ClassCastException( parentsName + " must implement" + theInterface.getSimpleName() + "!" );
		}

		return (T) theParent;
	}
}
