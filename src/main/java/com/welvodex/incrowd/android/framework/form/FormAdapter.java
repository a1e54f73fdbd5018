/*
 * Exposes the fields of one SectionFormItem as positioned rows, passing each field to a
 * FormRowResolver that builds its FormRow.
 */
package com.welvodex.incrowd.android.framework.form;

import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.form.item.SectionFormItem;
import com.welvodex.incrowd.android.framework.form.row.FormRow;

public class FormAdapter {
	private SectionFormItem mSectionFormItem = null;
	private FormRowResolver mRowResolver = null;
	
	public FormAdapter(SectionFormItem sectionItem, FormRowResolver resolver) {
		mSectionFormItem = sectionItem;
		mRowResolver = resolver;
	}

	public SectionFormItem getSectionItem() {
		return mSectionFormItem;
	}
	
	protected FormRow rowForItem(FormItem item) {
		return mRowResolver.rowForItem(item);
	}

	
	/* API */
	
	public int getRowCount() {
		return mSectionFormItem.getFields().size();
	}
	
	public FormItem getItem(int position) {
		// Out-of-range positions, such as -1 or a value equal to the field count, return null
		// instead of throwing.
		return (true == position >= 0 && position < getSectionItem().getFields().size()) ? 
				mSectionFormItem.getFields().get(position) : null;
	}

	public FormRow getRow(int position) {
		FormRow row = null;
		FormItem item = getItem(position);
		// A null item means no row is resolved, so getRow also returns null for bad positions.
		if (null != item) {
			row = rowForItem(item);
		}
		return row;
	}
	
}
