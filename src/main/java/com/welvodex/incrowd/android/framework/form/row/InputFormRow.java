package com.welvodex.incrowd.android.framework.form.row;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.widgets.CDEditText;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.item.FormItem;

/**
 * Abstract row that syncs a single-line EditText with the item. Subclasses convert between text
 * and the item's value type.
 */
public abstract class InputFormRow extends BaseFormRow implements View.OnFocusChangeListener, TextWatcher {

    private CDEditText mTextfield = null;

    /**
     * True while typed text is being saved. It stops a resulting updateViewValues from calling
     * setText on the field the user is editing.
     */
    boolean ignoreTextUpdate = false;

    /**
     * Creates a BaseFormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public InputFormRow(FormItem item) {
        super(item);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.row_form_text, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        mTextfield = (CDEditText) view.findViewById(R.id.form_row_textfield);
        // The text watcher is not added here. The first updateViewValues, called right after this
        // method, attaches it after setting the initial text.
        mTextfield.setSingleLine();
        mTextfield.setInputType(getInputType());

        mTextfield.setOnFocusChangeListener(this);

    }

    protected CDEditText getTextfield() {
        return mTextfield;
    }

    public void updateViewValues() {
        super.updateViewValues();
        mTextfield.setHint(getPlaceHolder());

        if (false == ignoreTextUpdate) {
            // The watcher is detached so setText does not call onTextChanged and save the same
            // text back to the item.
            mTextfield.removeTextChangedListener(this);
            mTextfield.setText(getTextValue());
            mTextfield.addTextChangedListener(this);
        }

        FormItem.ValidationState validation = getItem().getValidationState();

        if (validation == FormItem.ValidationState.INVALID) {
            mTextfield.setError(getErrorMessage());

        } else {
            mTextfield.setError(null);
        }

        mTextfield.setEnabled(getItem().isEnabled());

    }

    /**
     * Sets the input type of the Text EditText.
     *
     * @return
     */
    protected int getInputType() {
        return EditorInfo.TYPE_CLASS_TEXT;
    }

    @Override
    public void onRowClicked() {
        // Does not call super, so a tap only focuses the field and the OnRowClickedListener is not
        // notified.
        mTextfield.requestFocus();
    }

    private void saveTextValueInternal() {
        // The flag must stay set for the whole save, because saving can call back into
        // updateViewValues.
        ignoreTextUpdate = true;
        saveTextValue(mTextfield.getText().toString());
        ignoreTextUpdate = false;
    }

    /**
     * Convenience method to retrieve the current text value from the underlying {@link FormItem}.
     * Should return the text that will be used in the {@link CDEditText}
     *
     * @return
     */
    protected abstract String getTextValue();

    /**
     * Saves the current text value in the underlying FormItem.
     * Should make sure the text is in the correct format for the {@link FormItem#setValue(Object)} method.
     *
     * @param newText
     */
    protected abstract void saveTextValue(String newText);

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        DLog.d(TAG, getClass().getSimpleName() + ".onFocusChanged() field:" + getItem().getTitle() + " \thasFocus:" + hasFocus);
        // Saving on focus loss also captures text changed while the watcher was detached.
        if (false == hasFocus) {
            saveTextValueInternal();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Saves on every edit, not only when editing ends.
        saveTextValueInternal();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns the string that needs to be shown when the field is empty.
     *
     * @return
     */
    protected abstract String getPlaceHolder();

    /**
     * Returns the message that is shown when the user has entered an invalid message.
     *
     * @return
     */
    protected abstract String getErrorMessage();
}
