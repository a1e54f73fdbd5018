/*
 * Binds a checkable form item to a row with a checkbox. Checking the box writes the boolean into
 * the item, and item changes refresh the box. A click anywhere on the row toggles the box, which
 * goes through the same path.
 */
package com.welvodex.incrowd.android.framework.form.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.welvodex.android.cdac.widgets.CDCheckbox;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.item.CheckFormItem;
import com.welvodex.incrowd.android.framework.form.item.FormItem;

public class CheckFormRow extends BaseFormRow implements CompoundButton.OnCheckedChangeListener {

    private CDCheckbox mCheckbox;

    public CheckFormRow(FormItem item) {
        super(item);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.row_form_check, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        mCheckbox = (CDCheckbox) view.findViewById(R.id.form_row_checkbox);
        mCheckbox.setOnCheckedChangeListener(this);
    }

    @Override
    public void updateViewValues() {
        super.updateViewValues();

        // The listener is detached while the box is set from the item, so setChecked does not call
        // onCheckedChanged and write the same value back into the item.
        mCheckbox.setOnCheckedChangeListener(null);

        mCheckbox.setChecked(getItem().isChecked());

        mCheckbox.setOnCheckedChangeListener(this);

        mCheckbox.setEnabled(getItem().isEnabled());
    }

    @Override
    public CheckFormItem getItem() {
        return (CheckFormItem) super.getItem();
    }

    @Override
    public void onRowClicked() {
        // Does not call super, so a registered row click listener is not notified. toggle fires
        // onCheckedChanged, which stores the new state.
        mCheckbox.toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        getItem().setValue(isChecked);

    }

}
