// Stand-in for Google's flexbox-layout (com.google.android.flexbox): how a row's items are placed
// along the main axis. Only start alignment is used by the app.
package com.google.android.flexbox;

public final class JustifyContent {
    /** Items are packed at the start of each row. */
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
