// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model): one danmaku, a text shown
// from its time on (in the view's play time), crossing the screen from right to left.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    /** Space between the text and its border, in pixels. */
    public int padding;
    /** Text size in pixels. */
    public float textSize;
    public int textColor;
    /** The border's colour; 0 draws none. */
    public int borderColor;

    private final int mType;
    private long mTime;

    public BaseDanmaku(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
