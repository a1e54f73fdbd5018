/*
 * Base for rows that show their definition's display name as a title. DetailRow calls createView,
 * onViewCreated and reloadUi in that order, so mTitle is bound before it is set.
 */
package com.welvodex.incrowd.android.framework.fragment.extras.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;

/**
 * A row showing the display name of its definition as title.
 *
 */
public class TitleDetailRow extends DetailRow {

    private TextView mTitle = null;

    public TitleDetailRow(ExtrasDefinition definition) {
        super(definition);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        // Subclasses replace this layout, so their layouts must still contain the title view id
        // that onViewCreated requires.
        return inflater.inflate(R.layout.row_dynamic_detail_header, parent, false);
    }

    @Override
    protected void onViewCreated(View view) {
        mTitle = (TextView) view.findViewById(R.id.row_dynamic_detail_title);
        // Throwing stops view setup before reloadUi would fail on a null title view.
        if (mTitle == null) {
            throw new IllegalArgumentException("missing textview with id 'R.id.row_detail_title'");
        }
    }

    @Override
    public void reloadUi() {
        mTitle.setText(getRowDefinition().getDisplayName());
    }

}
