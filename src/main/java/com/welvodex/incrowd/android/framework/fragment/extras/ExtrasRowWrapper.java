/*
 * Holds the header and title text views of one inflated row, found once in the constructor, and
 * fills them from an ExtrasRow on each populateFrom call.
 */
package com.welvodex.incrowd.android.framework.fragment.extras;

import android.view.View;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;

public class ExtrasRowWrapper {

    private TextView mHeaderLabel = null;
    private TextView mTitleLabel = null;

    public ExtrasRowWrapper(View row) {
        mHeaderLabel = (TextView) row.findViewById(R.id.row_details_header);
        mTitleLabel = (TextView) row.findViewById(R.id.row_details_title);
    }

    void populateFrom(ExtrasRow row) {
        mTitleLabel.setText(row.getTitleText());
        mHeaderLabel.setText(row.getHeaderText());
        // GONE rather than INVISIBLE, so a hidden header takes no space in the row.
        mHeaderLabel.setVisibility((row.showHeader()) ? View.VISIBLE : View.GONE);
    }

}
