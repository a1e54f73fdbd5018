/*
 * A text row that inflates a multi-line layout and lets its edit field span several lines instead
 * of one.
 */
package com.welvodex.incrowd.android.framework.form.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.android.cdac.widgets.CDEditText;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.item.FormItem;

public class MultilineFormRow extends TextFormRow {

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public MultilineFormRow(FormItem item) {
        super(item);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.row_form_multiline, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        // super must run first: it fetches the field and forces single-line mode, which the next
        // lines undo.
        super.onViewCreated(view);
        CDEditText editText = getTextfield();
        // The row is detached as a text watcher while the line mode changes, so any text change
        // raised by the switch is not saved into the item. It is attached again afterwards.
        editText.removeTextChangedListener(this);
        editText.setSingleLine(false);
        editText.addTextChangedListener(this);
    }
}
