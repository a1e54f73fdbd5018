/*
 * Edits a numeric item through a text field with a number keyboard. The stored Double is turned
 * into text for display, and typed text is parsed back into a Double on each change and when focus
 * leaves.
 */
package com.welvodex.incrowd.android.framework.form.row;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.form.item.NumberFormItem;

public class NumberFormRow extends InputFormRow {

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public NumberFormRow(FormItem item) {
        super(item);
    }

    @Override
    protected int getInputType() {
        return EditorInfo.TYPE_CLASS_NUMBER;
    }

    @Override
    public NumberFormItem getItem() {
        return (NumberFormItem) super.getItem();
    }

    @Override
    protected String getPlaceHolder() {
        return getItem().getPlaceHolder();
    }

    @Override
    protected String getTextValue() {
        Double value = getItem().getValue();
        // Concatenation gives Double's own string form, e.g. a stored 5 shows as "5.0". A null
        // value gives null text.
        return (value != null) ? (value + "") : null;
    }

    @Override
    protected void saveTextValue(String newText) {

        getItem().setValue(parse(newText));
    }

    @Override
    protected String getErrorMessage() {
        return getItem().getErrorMessage();
    }

    private Double parse(String input) {
        Double out = null;
        // Empty input and unparsable input both store null. For example, "12" becomes 12.0, while
        // a parse failure is logged and leaves out as null.
        if (!TextUtils.isEmpty(input)) {
            try {
                out = Double.valueOf(input);

            } catch (NumberFormatException nfe) {
                DLog.e(TAG, getClass().getSimpleName() + ".parse() ", nfe);
            }
        }

        return out;
    }
}
