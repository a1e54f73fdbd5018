/*
 * Shows a date picker and reports the picked date to a listener. The picker opens on the date
 * passed to newDialog, or on the current date when none is given. newDialog puts the listener and
 * the date in plain fields, not in fragment arguments, so they exist only on the instance it
 * built. onCreateDialog reads the date to seed the picker, and onDateSet reads it again to keep
 * its time of day; this fragment is the picker's callback.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a date, starting at the given date (or today), and hands it to the listener.
 */
public class DateSelectDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateSelectedListener mListener = null;
    private Date mDate = null;

    public static DateSelectDialogFragment newDialog(OnDateSelectedListener listener, Date date) {
        DateSelectDialogFragment fragment = new DateSelectDialogFragment();
        fragment.mListener = listener;
        fragment.mDate = date;
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // With no date, Calendar.getInstance() keeps the current moment, so the picker opens on
        // today.
        if (mDate != null) {
            calendar.setTime(mDate);
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Starting from the given date keeps its hours, minutes and seconds. For example, 3 May
        // 14:30 with 10 June picked gives 10 June 14:30.
        Calendar calendar = Calendar.getInstance();
        if (mDate != null) {
            calendar.setTime(mDate);
        }
        // Only year, month and day are replaced. The month is zero-based, as DatePicker reports it
        // and Calendar expects it.
        calendar.set(year, month, dayOfMonth);
        // A null listener means the choice is simply dropped.
        if (mListener != null) {
            mListener.onDateSelected(calendar.getTime());
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }
}
