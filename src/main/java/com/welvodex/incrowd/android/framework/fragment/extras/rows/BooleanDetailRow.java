/*
 * Reuses the text row's layout and value view, then overwrites the value text with one of two
 * localized strings for true and false.
 */
package com.welvodex.incrowd.android.framework.fragment.extras.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;

/**
 * A row showing a boolean value as localized text.
 */
public class BooleanDetailRow extends TextDetailRow {

    private TextView mValue = null;

    public BooleanDetailRow(ExtrasDefinition definition) {
        super(definition);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return super.createView(inflater, parent);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        mValue = (TextView) view.findViewById(R.id.row_dynamic_detail_value);
    }

    @Override
    public void reloadUi() {
        // super.reloadUi first writes the raw value text, which this method then replaces.
        super.reloadUi();
        // Boolean.parseBoolean is true only for "true" in any case, so null, empty or any other
        // text shows the false string.
        if ((true == Boolean.parseBoolean(getValue()))) {
            mValue.setText(R.string.extras_row_boolean_true);
        } else {
            mValue.setText(R.string.extras_row_boolean_false);
        }
    }

}
