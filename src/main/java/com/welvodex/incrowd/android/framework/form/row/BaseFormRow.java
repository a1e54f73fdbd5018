/*
 * Renders a form item as an inflated row with its title and a validation icon, and is the base
 * most row types here extend. The base class builds the view lazily by calling createView, then
 * onViewCreated, then updateViewValues. That order means the title and icon references are looked
 * up before any update reads them. Later updates follow value or validation changes reported by
 * the item.
 */
package com.welvodex.incrowd.android.framework.form.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.form.item.FormItem.ValidationState;

/**
 * Base FormRow that displays a view with a Text Title and an Warning indicator.
 */
public class BaseFormRow extends FormRow {

    private TextView mTitle = null;
    private ImageView mValidIcon = null;

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public BaseFormRow(FormItem item) {
        super(item);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.row_form_base, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        mTitle = (TextView) view.findViewById(R.id.form_row_title);
        mValidIcon = (ImageView) view.findViewById(R.id.form_row_valid_icon);
        if (mTitle == null || mValidIcon == null) {
            throw new IllegalArgumentException("Could not find title view");
        }
    }

    /**
     * Subclasses should override this method to update their view when their data changes.
     */
    public void updateViewValues() {
        mTitle.setText(getItem().getTitle());

        ValidationState validation = getItem().getValidationState();

        // INVALID and VALID each show their own icon, and any other state hides it.
        if (validation == ValidationState.INVALID) {
            mValidIcon.setImageResource(R.drawable.ic_form_invalid);
            mValidIcon.setVisibility(View.VISIBLE);

        } else if (validation == ValidationState.VALID) {
            mValidIcon.setImageResource(R.drawable.ic_form_valid);
            mValidIcon.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift when
            // the validation state changes.
            mValidIcon.setVisibility(View.INVISIBLE);
        }

        // Null arguments stop getView from inflating, so this returns the row's existing view. A
        // disabled item disables the whole row and its title.
        getView(null, null).setEnabled(getItem().isEnabled());
        mTitle.setEnabled(getItem().isEnabled());
    }

}
