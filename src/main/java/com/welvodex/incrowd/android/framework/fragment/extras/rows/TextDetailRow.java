/*
 * Adds a value text view under the title. It inflates its own row layout, lets TitleDetailRow bind
 * the title, then shows the row's string value.
 */
package com.welvodex.incrowd.android.framework.fragment.extras.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;

/**
 * A row showing the title and the value as simple text.
 *
 */
public class TextDetailRow extends TitleDetailRow {

    private TextView mValue = null;

    public TextDetailRow(ExtrasDefinition definition) {
        super(definition);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.row_dynamic_detail_text, parent, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        mValue = (TextView) view.findViewById(R.id.row_dynamic_detail_value);
        // Failing here, during DetailRow's view setup, reports a layout without the value view
        // before reloadUi would dereference it.
        if (mValue == null) {
            throw new IllegalArgumentException("missing textview with id 'R.id.row_detail_value' ");
        }
    }

    @Override
    public void reloadUi() {
        super.reloadUi();
        String value = getValue();
        // A null value is shown as empty text, so a row whose view is built before setValue still
        // renders.
        if (value == null) {
            value = "";
        }
        mValue.setText(value);
    }

}
