/*
 * Binds a text item to the single-line input row and passes strings through unchanged. The item's
 * value fills the field, and each edit or loss of focus stores the field's text.
 */
package com.welvodex.incrowd.android.framework.form.row;

import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.form.item.TextFormItem;

public class TextFormRow extends InputFormRow {

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public TextFormRow(FormItem item) {
        super(item);
    }

    @Override
    public TextFormItem getItem() {
        return (TextFormItem) super.getItem();
    }

    @Override
    protected String getPlaceHolder() {
        return getItem().getPlaceHolder();
    }

    @Override
    protected String getTextValue() {
        return getItem().getValue();
    }

    @Override
    protected void saveTextValue(String newText) {
        // Runs while the input row suppresses its own text refresh, so storing the text does not
        // rewrite the field the user is typing in.
        getItem().setValue(newText);
    }

    @Override
    protected String getErrorMessage() {
        return getItem().getErrorMessage();
    }
}
