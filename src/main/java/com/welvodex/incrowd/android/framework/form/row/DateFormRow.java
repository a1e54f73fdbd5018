/*
 * Shows a date item's value as text in the default locale's date style. New dates arrive through a
 * date dialog callback and are stored in the item. The row refreshes when the item reports a value
 * change.
 */
package com.welvodex.incrowd.android.framework.form.row;

import com.welvodex.incrowd.android.framework.form.item.DateFormItem;
import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.fragment.dialogs.DateSelectDialogFragment;

import java.text.DateFormat;
import java.util.Date;

public class DateFormRow extends BaseSelectFormRow implements DateSelectDialogFragment.OnDateSelectedListener {

    private static final DateFormat sDateFormat = DateFormat.getDateInstance();

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public DateFormRow(FormItem item) {
        super(item);
    }

    @Override
    public DateFormItem getItem() {
        return (DateFormItem) super.getItem();
    }

    public Date getCurrentDate() {
        return getItem().getValue();
    }

    @Override
    public void updateViewValues() {
        super.updateViewValues();

        // A null date clears the text, so an earlier value does not stay on screen.
        if (getCurrentDate() == null) {
            getSelectedTextView().setText("");
        } else {
            getSelectedTextView().setText(sDateFormat.format(getCurrentDate()));
        }

    }

    @Override
    public void onDateSelected(Date newDate) {
        getItem().setValue(newDate);

    }
}
