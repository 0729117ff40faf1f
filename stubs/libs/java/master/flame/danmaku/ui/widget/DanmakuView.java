// Stand-in for DanmakuFlameMaster (master.flame.danmaku.ui.widget): a transparent view over the
// video on which danmakus scroll from right to left, each starting at its time on the view's play
// clock, spread over rows so they do not overlap. Danmakus may be added from any thread.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.List;

public class DanmakuView extends View {

    /** How long a danmaku takes to cross the view. */
    private static final long CROSSING_MILLIS = 4000;

    /** A danmaku with what the view worked out to draw it. */
    private static final class Item {
        final BaseDanmaku danmaku;
        float width;
        float height;
        float baseline;
        int row = -1;
        boolean shown;
        Bitmap cache;

        Item(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }
    }

    private final List<Item> mItems = new ArrayList<>();
    private final List<Item> mRowTails = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBorderRect = new RectF();
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private DrawHandler.Callback mCallback;
    private boolean mDrawingCache;
    private volatile boolean mStarted;
    private volatile long mStartUptime;
    private volatile boolean mReleased;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2f);
    }

    /** With the cache on, each danmaku is rendered once into a bitmap that is then moved. */
    public void enableDanmakuDrawingCache(boolean enable) {
        mDrawingCache = enable;
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /** Loads the parser's danmakus, then reports prepared() on the main thread. */
    public void prepare(final BaseDanmakuParser parser, DanmakuContext context) {
        mReleased = false;
        // The DanmakuContext argument is ignored in this stub, while the library takes its display
        // and scroll settings from it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (parser != null && parser.getDanmakus() != null) {
                    for (BaseDanmaku danmaku : parser.getDanmakus()) {
                        addDanmaku(danmaku);
                    }
                }
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /** Starts the play clock at 0. */
    public void start() {
        if (mReleased) {
            return;
        }
        mStartUptime = SystemClock.uptimeMillis();
        mStarted = true;
        postInvalidateOnAnimation();
    }

    /** The play time in milliseconds, 0 before start(). */
    public long getCurrentTime() {
        return mStarted ? SystemClock.uptimeMillis() - mStartUptime : 0;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        synchronized (mItems) {
            if (mReleased) {
                return;
            }
            mItems.add(new Item(danmaku));
        }
        postInvalidate();
    }

    /** Stops the clock and drops every danmaku. */
    public void release() {
        mReleased = true;
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
        synchronized (mItems) {
            for (Item item : mItems) {
                recycle(item);
            }
            mItems.clear();
        }
        mRowTails.clear();
        invalidate();
    }

    private static void recycle(Item item) {
        if (item.cache != null) {
            item.cache.recycle();
            item.cache = null;
        }
    }

    private void measure(Item item) {
        BaseDanmaku d = item.danmaku;
        mTextPaint.setTextSize(d.textSize);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        String text = d.text == null ? "" : d.text.toString();
        item.width = mTextPaint.measureText(text) + 2 * d.padding;
        item.height = fm.descent - fm.ascent + 2 * d.padding;
        item.baseline = d.padding - fm.ascent;
    }

    /** Draws item with its top-left at (x, y). */
    private void drawItem(Canvas canvas, Item item, float x, float y) {
        BaseDanmaku d = item.danmaku;
        mTextPaint.setTextSize(d.textSize);
        mTextPaint.setColor(d.textColor);
        String text = d.text == null ? "" : d.text.toString();
        canvas.drawText(text, x + d.padding, y + item.baseline, mTextPaint);
        if (d.borderColor != 0) {
            mBorderPaint.setColor(d.borderColor);
            mBorderRect.set(x + 1, y + 1, x + item.width - 1, y + item.height - 1);
            canvas.drawRect(mBorderRect, mBorderPaint);
        }
    }

    private void buildCache(Item item) {
        int w = (int) Math.ceil(item.width);
        int h = (int) Math.ceil(item.height);
        if (w <= 0 || h <= 0) {
            return;
        }
        item.cache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawItem(new Canvas(item.cache), item, 0, 0);
    }

    private float leftAt(Item item, long now) {
        // Every danmaku takes the same fixed CROSSING_MILLIS to cross in this stub, while the
        // library derives the duration from the context's scroll settings.
        float progress = (now - item.danmaku.getTime()) / (float) CROSSING_MILLIS;
        return getWidth() - (getWidth() + item.width) * progress;
    }

    /** The first row whose last danmaku has fully come in, else the row whose last is furthest in. */
    private int pickRow(Item item, long now) {
        int rows = Math.max(1, (int) (getHeight() / Math.max(1f, item.height)));
        while (mRowTails.size() < rows) {
            mRowTails.add(null);
        }
        int best = 0;
        float bestRight = Float.MAX_VALUE;
        for (int row = 0; row < rows; row++) {
            Item tail = mRowTails.get(row);
            if (tail == null) {
                return row;
            }
            float right = leftAt(tail, now) + tail.width;
            if (right < getWidth()) {
                return row;
            }
            if (right < bestRight) {
                bestRight = right;
                best = row;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mStarted) {
            return;
        }
        long now = getCurrentTime();
        mTimer.update(now);
        if (mCallback != null) {
            mCallback.updateTimer(mTimer);
        }
        List<Item> items;
        synchronized (mItems) {
            items = new ArrayList<>(mItems);
        }
        boolean hadItems = !items.isEmpty();
        List<Item> finished = new ArrayList<>();
        for (Item item : items) {
            if (item.danmaku.getTime() > now) {
                continue;
            }
            if (item.width == 0) {
                measure(item);
                if (mDrawingCache) {
                    buildCache(item);
                }
            }
            if (item.row < 0) {
                item.row = pickRow(item, now);
                mRowTails.set(item.row, item);
            }
            // The danmaku's type is never read here, so every danmaku scrolls right to left,
            // unlike the library, which also shows fixed top and bottom types in place.
            float x = leftAt(item, now);
            if (x + item.width <= 0) {
                finished.add(item);
                continue;
            }
            float y = item.row * item.height;
            if (item.cache != null) {
                canvas.drawBitmap(item.cache, x, y, null);
            } else {
                drawItem(canvas, item, x, y);
            }
            if (!item.shown) {
                item.shown = true;
                if (mCallback != null) {
                    mCallback.danmakuShown(item.danmaku);
                }
            }
        }
        if (!finished.isEmpty()) {
            boolean empty;
            synchronized (mItems) {
                mItems.removeAll(finished);
                empty = mItems.isEmpty();
            }
            for (Item item : finished) {
                recycle(item);
                int row = mRowTails.indexOf(item);
                if (row >= 0) {
                    mRowTails.set(row, null);
                }
            }
            if (hadItems && empty && mCallback != null) {
                mCallback.drawingFinished();
            }
        }
        postInvalidateOnAnimation();
    }
}
