package com.welvodex.incrowd.android.framework.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.row.FormRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling view that shows one form section as a vertical list of row views with dividers
 * between them. setAdapter clears the current rows, then asks the adapter for each row in order,
 * adding its view and keeping the row object in a parallel list so values can be refreshed later.
 * Each row reports clicks to this view, which passes them on, together with itself, to the
 * listener given in setAdapter.
 */
public class FormSectionView extends ScrollView implements FormRow.OnRowClickedListener{

	private static final String TAG = "FormSectionView";
	
	//CLASSES
	public interface OnRowInSectionClickedListener {
		void onRowInSectionClickedListener(FormSectionView sectionView, FormRow row);
	}
	//END CLASSES
	
	private OnRowInSectionClickedListener mSectionListener = null;
	private FormAdapter mSectionAdapter = null;
	
	/**
	 * Row objects in the same order as their views in mContainerView; addRow and clearRows update
	 * both together.
	 */
	private List<FormRow> mRows = null;
	
	private LinearLayout mContainerView = null;
	private LayoutInflater mInflater = null;
	

    public FormSectionView(Context context) {
        super(context);
        init(context, null, 0);
    }
    
    public FormSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FormSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
	/**
	 * All constructors share this setup. The inner LinearLayout is the only direct child, as a
	 * ScrollView allows just one.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		mRows = new ArrayList<FormRow>();
    	
    	mInflater = LayoutInflater.from(context);    	
    	mContainerView = new LinearLayout(context);
    	mContainerView.setOrientation(LinearLayout.VERTICAL);
    	mContainerView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    	mContainerView.setDividerDrawable(context.getResources().getDrawable(R.drawable.form_divider));
    	
    	addView(mContainerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    public void addRow(FormRow rowToAdd) {
    	// Using the current size as the index appends at the end and keeps list position and view
    	// index equal.
    	int location = mRows.size();

    	rowToAdd.setOnClickedListener(this);
    	
    	View view = rowToAdd.getView(mInflater, mContainerView);    	
    	mContainerView.addView(view, location);
    	
    	mRows.add(location, rowToAdd);
    }
	
	public void clearRows() 
	{    
    	mContainerView.removeAllViews();
    	mRows.clear();
	}
	
	/**
	 * A null adapter leaves the section empty and only logs. The listener is stored either way and
	 * must be non-null before any row click, since onRowClicked calls it directly.
	 */
	public void setAdapter(FormAdapter sectionAdapter, OnRowInSectionClickedListener listener) {
		mSectionListener = listener;
		mSectionAdapter = sectionAdapter;

    	clearRows();    	
    	
    	if(null != mSectionAdapter) {
    		rebuildSection();  		
    	}   		
    	else {    		
    		showEmpty("Error:No adapter");
    	}
	}
	
	public FormAdapter getAdapter() {
		return mSectionAdapter;
	}
	
	private void showEmpty(String message) {
		DLog.i(TAG, getClass().getSimpleName() + ".showEmpty()" + message);		
	}
	
	protected void rebuildSection() {
		for(int i=0; i< mSectionAdapter.getRowCount(); i++) {
			addRow(mSectionAdapter.getRow(i));
		}
	}
	
	/**
	 * Refreshes the views of rows already added, without recreating them.
	 */
	protected void reloadFormValues() {
		for(FormRow row : mRows) {
			row.updateViewValues();
		}
	}

	@Override
	public void onRowClicked(FormRow row) {
		mSectionListener.onRowInSectionClickedListener(this, row);		
	}
}
