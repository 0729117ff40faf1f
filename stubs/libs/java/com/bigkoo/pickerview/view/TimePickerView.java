// Stand-in for Android-PickerView (com.bigkoo.pickerview.view): a date picker dialog (Android's
// DatePickerDialog) that opens on the last picked or given date and hands the picked date to the
// listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final Calendar mDate;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date) {
        mContext = context;
        mListener = listener;
        mDate = date == null ? Calendar.getInstance() : (Calendar) date.clone();
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mDate.set(year, month, dayOfMonth);
                if (mListener != null) {
                    mListener.onTimeSelect(mDate.getTime(), view);
                }
            }
        }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
