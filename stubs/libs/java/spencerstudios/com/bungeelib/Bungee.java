// Stand-in for Bungee (spencerstudios.com.bungeelib): activity transitions, called right after
// startActivity or finish, done with Android's own animations.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public final class Bungee {

    private Bungee() {
    }

    /** The new screen fades in over the old one fading out. */
    public static void fade(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
