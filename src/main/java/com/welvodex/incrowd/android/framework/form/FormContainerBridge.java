package com.welvodex.incrowd.android.framework.form;

import com.welvodex.incrowd.android.framework.form.item.SectionFormItem;

/**
 * This class is the bridge between the form dataStructure and the formRowResolver, directing the user correctly through the stack.
 *
 */
public class FormContainerBridge {
	/**
	 * Holds the root section, the row resolver and the listener together. None of them is checked
	 * here. FormContainerView shows its empty state when the bridge or the root item is null.
	 */
	private SectionFormItem mRootFormItem = null; 
	private FormRowResolver mRowResolver = null;
	private FormContainerView.FormContainerListener mContainerListener = null;
	
	/**
	 * Constructor
	 * @param rootItem
	 */
	public FormContainerBridge(SectionFormItem rootItem, FormRowResolver rowResolver, FormContainerView.FormContainerListener containerListener) {
		mRootFormItem = rootItem;
		mRowResolver = rowResolver;
		mContainerListener = containerListener;
	}

	public SectionFormItem getRootItem() {
		return mRootFormItem;
	}
	
	public FormRowResolver getRowResolver() {
		return mRowResolver;
	}

	public FormContainerView.FormContainerListener getContainerListener() {
		return mContainerListener;
	}
	
}
