package com.welvodex.incrowd.android.framework.form.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.incrowd.android.framework.form.item.FormItem;

/**
 * Abstract Class that represents a single Row in a Form.
 * Subclasses should create visual representations and handle their value changes from the underlying
 * {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
 */
public abstract class FormRow implements FormItem.OnValueChangedListener, FormItem.OnValidationStateChangedListener {

    /**
     * Log tag shared by all row subclasses.
     */
    public static final String TAG = "Forms";

    private OnRowClickedListener mListener = null;

    private FormItem mItem = null;

    private View mView = null;

    /**
     * Creates a FormRow containing the specified {@link com.welvodex.incrowd.android.framework.form.item.FormItem}.
     * 
     * @param item
     */
    public FormRow(FormItem item) {
        // The item keeps a reference to this row from construction on, before any view exists.
        mItem = item;
        mItem.addValueChangedListener(this);
        mItem.addValidationChangedListener(this);
    }

    /**
     * Returns the item that is represented by this Row.
     *
     * @return The Item.
     */
    public FormItem getItem() {
        return mItem;
    }

    /**
     * Creates OR returns the previously created view.
     * 
     * @param container
     * @return
     */
    public final View getView(LayoutInflater inflater, ViewGroup container) {
        // Inflates only once, and only when both arguments are non-null. With a null argument it
        // returns the existing view, or null if none was created yet.
        if ((mView == null) && (inflater != null && container != null)) {
            // Lazy initialization
            initViewInternal(inflater, container);
        }

        return mView;
    }

    /**
     * Order matters: onViewCreated binds the child views that updateViewValues then reads.
     */
    private void initViewInternal(LayoutInflater inflater, ViewGroup container) {
        mView = createView(inflater, container);

        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the overridable method, so subclasses decide what a tap does.
                onRowClicked();
            }
        });

        onViewCreated(mView);
        updateViewValues();
    }

    /**
     * Subclasses must return a view that represents their functionality.
     *
     * @param container
     * @return
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * Called every time the view has been created and can be operated on by the subClass.
     * Set references to UI-elements that need to be updated in this function.
     *
     * @param mItemView
     */
    protected void onViewCreated(View mItemView) {

    }

    /**
     * Subclasses should override this method to update their view when their data changes.
     */
    public abstract void updateViewValues();

    @Override
    public void onValueChangedForKey(FormItem item, String keyName) {
        // Before the view exists, the subclass view fields are still null, so updates are skipped.
        if (mView != null) {
            updateViewValues();
        }
    }

    @Override
    public void onValidationStateChanged(FormItem item, FormItem.ValidationState state) {
        // Ignores notifications that come from other items.
        if ((mItem == item) && (mView != null)) {
            updateViewValues();
        }
    }

    /**
     * Sets the callback when this row is clicked.
     *
     * @param listener
     */
    public void setOnClickedListener(OnRowClickedListener listener) {
        this.mListener = listener;
    }

    /**
     * Registers that the user has clicked on this row.
     * The default implementation passes this on to the registered Listener. Subclasses should
     * override this method to determine what the appropriate action is.
     * Call <code>super.onRowClicked()</code> to register with the original Listener.
     *
     */
    public void onRowClicked() {
        // Disabled items never reach the listener.
        if ((mListener != null) && (true == getItem().isEnabled())) {
            mListener.onRowClicked(FormRow.this);
        }
    }

    /**
     * Callback for when a row is clicked.
     *
     */
    public interface OnRowClickedListener {
        /**
         * Called when a row is clicked.
         *
         * @param row
         */
        public void onRowClicked(FormRow row);
    }
}
