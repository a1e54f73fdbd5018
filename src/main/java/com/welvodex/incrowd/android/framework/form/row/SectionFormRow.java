/*
 * Uses the base layout, so a section shows only a title and a validation icon, and narrows getItem
 * to the section item type.
 */
package com.welvodex.incrowd.android.framework.form.row;

import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.form.item.SectionFormItem;

public class SectionFormRow extends BaseFormRow {

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public SectionFormRow(FormItem item) {
        super(item);
    }

    public SectionFormItem getItem() {
        return (SectionFormItem) super.getItem();
    }

}
