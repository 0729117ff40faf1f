// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener): receives the indexes of the
// picked option in each column (a single-column picker gives 0 for the other two), and the view.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
