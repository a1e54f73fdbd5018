/*
 * Adds to the titled row a text view, from the select layout, that subclasses fill with the chosen
 * value's label. After the base title and icon update, it keeps that text's enabled state in step
 * with the item.
 */
package com.welvodex.incrowd.android.framework.form.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.android.cdac.widgets.CDTextView;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.item.FormItem;

public class BaseSelectFormRow extends BaseFormRow {

    CDTextView mSelectedTextView = null;

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public BaseSelectFormRow(FormItem item) {
        super(item);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.row_form_select, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        mSelectedTextView = (CDTextView) view.findViewById(R.id.form_row_selected);
    }

    @Override
    public void updateViewValues() {
        super.updateViewValues();

        // Only the enabled state is set here. Subclasses call this first and then write the label
        // themselves.
        mSelectedTextView.setEnabled(getItem().isEnabled());

    }

    public CDTextView getSelectedTextView() {
        return mSelectedTextView;
    }
}
