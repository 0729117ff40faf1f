// Stand-in for Android-PickerView (com.bigkoo.pickerview.view): a single-column option picker
// dialog. Each option shows its toString(); confirming hands the chosen index to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private List<T> mOptions = new ArrayList<>();
    private int mSelected;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setPicker(List<T> options) {
        mOptions = options == null ? new ArrayList<T>() : options;
        mSelected = 0;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[mOptions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mOptions.get(i));
        }
        // Options show as an AlertDialog single-choice list labelled by toString(), while the
        // library shows scrolling wheels and labels IPickerViewData items by getPickerViewText().
        new AlertDialog.Builder(mContext)
                .setSingleChoiceItems(labels, mSelected, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView list = ((AlertDialog) dialog).getListView();
                        int picked = list.getCheckedItemPosition();
                        if (picked < 0 || picked >= mOptions.size()) {
                            return;
                        }
                        mSelected = picked;
                        if (mListener != null) {
                            mListener.onOptionsSelect(picked, 0, 0, list);
                        }
                    }
                })
                .show();
    }
}
