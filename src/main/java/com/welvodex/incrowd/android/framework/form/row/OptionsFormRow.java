/*
 * Shows the title of an options item's current entry and turns a position picked in an options
 * dialog back into that entry's value. getOptions lists titles in the item's order, so a dialog
 * built from it reports indices that line up with the item's entries.
 */
package com.welvodex.incrowd.android.framework.form.row;

import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.form.item.OptionsFormItem;
import com.welvodex.incrowd.android.framework.form.item.OptionsFormItem.OptionEntry;
import com.welvodex.incrowd.android.framework.fragment.dialogs.OptionsDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class OptionsFormRow extends BaseSelectFormRow implements OptionsDialogFragment.OnOptionSelectedListener {

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public OptionsFormRow(FormItem item) {
        super(item);
    }

    @Override
    public OptionsFormItem getItem() {
        return (OptionsFormItem) super.getItem();
    }

    /**
     * Subclasses should override this method to update their view when their data changes.
     */
    @Override
    public void updateViewValues() {
        super.updateViewValues();

        OptionsFormItem.OptionEntry selected = getItem().getOptionValue();

        // With no current entry, the text is empty.
        if (selected == null) {
            getSelectedTextView().setText("");
        } else {
            getSelectedTextView().setText(selected.getTitle());
        }

    }

    public List<String> getOptions() {
        List<OptionEntry> options = getItem().getOptions();

        List<String> outList = new ArrayList<String>(options.size());
        for (OptionEntry entry : options) {
            outList.add(entry.getTitle());
        }

        return outList;
    }

    @Override
    public void onOptionSelected(int optionIndex) {
        OptionEntry selectEntry = null;
        List<OptionEntry> entries = getItem().getOptions();
        // An index outside the list, or no list at all, leaves selectEntry null. For example, with
        // three entries, index 3 or -1 falls through.
        if ((entries != null) && (optionIndex >= 0) && (optionIndex < entries.size())) {
            selectEntry = entries.get(optionIndex);
        }

        // A miss stores null, which clears the selection rather than keeping the old value.
        getItem().setValue(selectEntry != null ? selectEntry.getValue() : null);
    }
}
