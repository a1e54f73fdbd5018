package com.welvodex.incrowd.android.framework.fragment.extras.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;

/*
 * Base class for all detail rows.
 *
 */
public abstract class DetailRow implements View.OnClickListener {
    /** setup logging */
    public static final String TAG = "ExtraRow";

    /** view of this row */
    private View mView = null;
    /** the definition of this row */
    private ExtrasDefinition mRowDefinition = null;
    /** the value of this row */
    private String mValue;

    /**
     * Base for all detail rows. The view is created lazily once, and every value change is pushed
     * into it through reloadUi.
     */
    public DetailRow(ExtrasDefinition definition) {
        mRowDefinition = definition;
    }

    /**
     * {@link ExtrasDefinition} definining this detail row.
     */
    public ExtrasDefinition getRowDefinition() {
        return mRowDefinition;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Before the view exists this only stores the value; initViewInternal later calls reloadUi, so
     * the value shows either way.
     */
    public void setValue(String value) {
        mValue = value;
        // ui has already been created so reload ui with new value
        if (mView != null) {
            reloadUi();
        }
    }

    public final View getView(LayoutInflater inflater, ViewGroup parent) {
        // Built once and then cached. With no cached view and a null inflater or parent, this
        // returns null.
        if ((mView == null) && (inflater != null) && (parent != null)) {
            initViewInternal(inflater, parent);
        }

        return mView;
    }

    private void initViewInternal(LayoutInflater inflater, ViewGroup parent) {
        // Order matters: subclasses bind child views in onViewCreated, and reloadUi writes into
        // them, so reloadUi must run last.
        mView = createView(inflater, parent);
        mView.setOnClickListener(this);
        onViewCreated(mView);
        reloadUi();
    }

    /**
     * Callback on view created.
     * @param view
     */
    protected void onViewCreated(View view) {
        // empty
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    @Override
    public void onClick(View v) {
        // Passes the row's root view, the only view this listener is set on.
        onRowClicked(mView);
    }

    /**
     * Handle any onclick events.
     * @param row the row that has been clicked.
     */
    protected void onRowClicked(View row){
    }

    /**
     * reload ui with new {@link #mValue} value
     */
    public abstract void reloadUi();
}
