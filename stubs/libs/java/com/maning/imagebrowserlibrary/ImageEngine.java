// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary): the app's image loader for the
// browser. It loads url into imageView and hides progressView once the load ends.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, String url, ImageView imageView, View progressView);
}
