// Stand-in for Google's flexbox-layout (com.google.android.flexbox): the main-axis directions a
// FlexboxLayoutManager accepts. Only the row direction is used by the app.
package com.google.android.flexbox;

public final class FlexDirection {
    /** Items run left to right and wrap onto the next row. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
