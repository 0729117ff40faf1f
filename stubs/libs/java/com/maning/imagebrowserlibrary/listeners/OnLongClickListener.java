// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary.listeners): told which image was
// long-pressed in the browser (its view, index and url) and the activity the browser shows over.
package com.maning.imagebrowserlibrary.listeners;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

public interface OnLongClickListener {

    void onLongClick(FragmentActivity activity, ImageView imageView, int position, String url);
}
