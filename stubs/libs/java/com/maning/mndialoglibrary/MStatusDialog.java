// Stand-in for MNProgressHUD (com.maning.mndialoglibrary): a small dark box with an icon over a
// status text, shown over the screen for two seconds.
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only the two-argument show exists here, always dismissed after two seconds; the library also
 * takes a dialog config for its colors and offers a show overload with a caller-chosen delay.
 */
public class MStatusDialog {

    private static final long SHOW_MILLIS = 2000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MStatusDialog(Context context) {
        mContext = context;
    }

    public void show(String msg, Drawable drawable) {
        float density = mContext.getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        box.setMinimumWidth((int) (120 * density));

        if (drawable != null) {
            ImageView icon = new ImageView(mContext);
            icon.setImageDrawable(drawable);
            int size = (int) (40 * density);
            box.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        TextView text = new TextView(mContext);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (10 * density);
        box.addView(text, textParams);

        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        dialog.show();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
