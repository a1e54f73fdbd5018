/*
 * Shows a single fixed message, centered in a layout built in code, and offers a page title taken
 * from a menu passed in the fragment arguments. onCreate stores that menu before any view exists,
 * so getTitle can use it.
 */
package com.fendevo.android.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.widgets.CDTextView;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.model.Menu;

import java.io.Serializable;

public class NotAvailableFragment extends ContentFragment {
	
	Menu mCurrentMenu;
	CDTextView mTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String mContent = getArguments().toString();
    	DLog.d("FragmentResolver", getClass().getSimpleName() + ".onCreateView() mContent:" + mContent);
    	
    	// If the key is missing or holds something other than a Menu, mCurrentMenu stays null and
    	// getTitle returns null.
    	Serializable obj = getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
    	if((obj != null) && (obj instanceof Menu)) {
    		mCurrentMenu = (Menu)obj;
    	}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No XML layout is inflated; the RelativeLayout and its one text view are created anew
		// each time the view is built.
		RelativeLayout v = new RelativeLayout(getActivity());
		
		mTextView = new CDTextView(getActivity());
		mTextView.setTextAppearance(getActivity(), R.style.InCrowd_Text);
		mTextView.setText(R.string.fragment_not_available);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mTextView.setLayoutParams(lp);
		v.addView(mTextView);
		
		return v;
	}

	@Override
	public String getTitle() {
		// Prefers the long title; for a menu whose long title is null, the short title is returned
		// instead.
		return (mCurrentMenu == null) ? null : ((mCurrentMenu.getTitleLong() != null) ? mCurrentMenu.getTitleLong() : mCurrentMenu.getTitle());
	}

}
