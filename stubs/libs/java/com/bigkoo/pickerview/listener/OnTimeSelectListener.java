// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener): receives the date the user
// picked, and the picker view it was picked on.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
