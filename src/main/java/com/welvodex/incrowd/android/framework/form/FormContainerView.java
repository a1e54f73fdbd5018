package com.welvodex.incrowd.android.framework.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.item.SectionFormItem;
import com.welvodex.incrowd.android.framework.form.row.FormRow;
import com.welvodex.incrowd.android.framework.form.row.SectionFormRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a stack of sections side by side, each one screen wide. Only this code scrolls it, never
 * the user. mSectionViews and mContainerView's children always hold the same views in the same
 * order.
 */
public class FormContainerView extends HorizontalScrollView implements FormSectionView.OnRowInSectionClickedListener {
	
	/***
	 * Interface	
	 */

	public interface FormContainerListener {
		void onRowClicked(FormSectionView sectionView, FormRow row);
		void onSectionChanged(FormSectionView sectionView);
	}

	/***
	 * Members	
	 */
	
	private static final String TAG = "FormContainerView";

	private FormContainerListener mContainerListener = null;
	private FormContainerBridge mBridge = null;

	private LinearLayout mContainerView = null;
	
	// Sections in the view
	private List<FormSectionView> mSectionViews = null;	
	
	
	/***
	 * Constructor	
	 */
	
	public FormContainerView(Context context) {
	    super(context);
	    init(context, null, 0);
	}

	public FormContainerView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context, attrs, 0);
	}	
	
	public FormContainerView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context, attrs, defStyle);
	}	
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		mSectionViews = new ArrayList<FormSectionView>();

		// Nice scrollview
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		
		mContainerView = new LinearLayout(context);
		mContainerView.setOrientation(LinearLayout.HORIZONTAL);

		// Nice dividers!
		mContainerView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		mContainerView.setDividerDrawable(context.getResources().getDrawable(R.drawable.form_divider));
		
		// Section views are added to this single horizontal LinearLayout, because a scroll view
		// holds only one direct child.
		addView(mContainerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		DLog.d(TAG, getClass().getSimpleName() + "init()" + mContainerView);
	}
	
	/*****
	 * Getters and setters
	 * 
	 */
	public FormContainerListener getContainerListener() {
		return mContainerListener;
	}
	
	// Set container listener
	public void setContainerListener(FormContainerListener containerListener) {
		mContainerListener = containerListener;
	}	
	
	// Set bridge
	public void setContainerBridge(FormContainerBridge bridge) {
		// Replacing the bridge pops non-animated back to the first section, removes that one too,
		// then pushes the new root.
		mBridge = bridge;
		// And immediately fill the dataStructure with the root item
		clearSections();
		mContainerView.removeAllViews();
		mSectionViews.clear();
		if (null != mBridge) {
			SectionFormItem rootSection = mBridge.getRootItem();
			if (null != rootSection) {
				pushSection(rootSection);
				// Fill the root dataStructure
			}
			else {
				showEmpty("No items");
			}
		}
		else {
			showEmpty("No adapter!");
		}
	}
	
	
	/*****
	 * Show stuff etc
	 * 
	 */
	private void showEmpty(String message) {
		DLog.i(TAG, getClass().getSimpleName() + ".showEmpty()" + message);
	}
	
	
	/*****
	 * Push and pull sections from the stack!	
	 */
	
	/**
	 * Pushes a section on the stack!
	 * @param sectionItem
	 */
	protected void pushSection(SectionFormItem sectionItem) {
		// Appends at the end, at the same index in both the layout and mSectionViews, so the two
		// stay aligned.
		int location = getSectionCount();
		FormSectionView sectionView = new FormSectionView(getContext());
		
		LinearLayout.LayoutParams lpDebug = getSectionLayoutParams();
		
		mContainerView.addView(sectionView, location, lpDebug);		
		mSectionViews.add(location, sectionView);
		
		FormAdapter sectionAdapter = new FormAdapter(sectionItem, mBridge.getRowResolver());
		sectionView.setAdapter(sectionAdapter, this);
	}
	
	public void reloadFormValues() {
		for (FormSectionView sectionView : mSectionViews) {
			sectionView.reloadFormValues();
		}
	}
	
	/**
	 * Clears all sections but the first...
	 */
	protected void clearSections() {
		while (true == popSubSection(false));
	}
	
	
	// Getters!
	public int getSectionCount() {
		return mSectionViews.size();
	}
	
	protected FormSectionView getCurrentSectionView() {
		return (0 < getSectionCount()) ? mSectionViews.get(getSectionCount()-1) : null;
	}
	
	public SectionFormItem getCurrentSection() {
		FormSectionView currentSectionView = getCurrentSectionView();
		return (null != currentSectionView) ? currentSectionView.getAdapter().getSectionItem() : null;
	}
	
	/**
	 * The first section is never popped, so at least one must stay.
	 */
	public boolean canPopSubSection() {
		return 1 < getSectionCount();
	}
	
	/**
	 * Pops a section on the stack, if anything is there
	 * @return true if something was popped, false otherwise
	 */
	public boolean popSubSection(boolean animated) {
		// Also true on the animated path, even though the view is removed only after the delay.
		boolean result = true;
		
		if (true == canPopSubSection()) {
			// We can pop. Go find the last one, and pop it over...
			if (true == animated) {
				// Start by scrolling back. After this, do the actual removing
				smoothScrollTo(getScrollX() - getSectionWidth(), getScrollY());
				// The 50 ms delay lets the scroll back start before the view it shows is removed.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						popSubSectionInternal();
					}
				}, 50);
			}
			else {
				// No animation needed, just do the damn easy thing
				popSubSectionInternal();
			}
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Checks canPopSubSection again, because sections can change during the animated delay. A
	 * container listener must be set before a pop reaches this point.
	 */
	private void popSubSectionInternal() {
		// Actually pop the last one off the stack
		if (false == canPopSubSection()) {
			DLog.i(TAG, getClass().getSimpleName() + ".popSubSectionInternal() cannot pop:" + getSectionCount());
		}
		else {
			FormSectionView viewToRemove = getCurrentSectionView();
			mContainerView.removeView(viewToRemove);
			mSectionViews.remove(viewToRemove);
			// After removal the section below is current again. Its values are reloaded so edits
			// made in the popped section show up.
			getCurrentSectionView().reloadFormValues();
			// Notify the host that the container has changed
			getContainerListener().onSectionChanged(getCurrentSectionView());
		}
	}
	
	/**
	 * The width of a section. Used for scrolling, showing and hiding the right pieces of the view! 
	 */
	protected int getSectionWidth() {
		// A section is as wide as the screen. Example: on a 1080 px screen the third section
		// starts at scrollX 2160, and each push or pop scrolls by 1080.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}
	
	/**
	 * Returns the layout params for a single section
	 */
	protected LinearLayout.LayoutParams getSectionLayoutParams() {
		return new LinearLayout.LayoutParams(getSectionWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
	}	
	
	
	/**
	 *  When someone clicks a row in a section...
	 */
	@Override
	public void onRowInSectionClickedListener(FormSectionView sectionView, FormRow row) {
		// Check if we should launch another section
		if (true == "section".equalsIgnoreCase(row.getItem().getType())) {
			// Section rows push a new section. The host then gets onSectionChanged instead of
			// onRowClicked.
			onSectionRowClicked((SectionFormRow) row);
			// Notify the host
			getContainerListener().onSectionChanged(getCurrentSectionView());
		}
		else {
			// Notify the host
			getContainerListener().onRowClicked(sectionView, row);
		}
	}
	
	/**
	 * Override to implement SectionFormRow behaviours
	 */
	void onSectionRowClicked(SectionFormRow row) {
		// Push the next dataStructure and scroll on!
		pushSection(row.getItem());
		// Delayed so the scroll runs after the new section has had a chance to be laid out. Before
		// that, the scroll view would clamp the target to the old content width.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				smoothScrollTo(getScrollX() + getSectionWidth(), getScrollY());
			}
		}, 50);
		
	}
	
	
	/***
	 * Scrollview things
	 */
	
	 @Override
	 public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		
		switch(ev.getAction()) {
		
			// Returning false on ACTION_DOWN means this view does not take the gesture, so the
			// user cannot drag-scroll between sections.
			case MotionEvent.ACTION_DOWN:
				result = false;
				break;
				
			default: 
				result = super.onTouchEvent(ev);
				break;
		}
		
		return result;
	 }

	 
	 /**
	  * In the case of a horizontal scrollview, we don't want that. try to avoid moving around with the hurtles.
	  */
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent ev) {
		 // Don't intercept!
		 return false;
	 }
	 
}
