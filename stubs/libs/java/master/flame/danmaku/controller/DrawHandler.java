// Stand-in for DanmakuFlameMaster (master.flame.danmaku.controller): the drawing callbacks a
// DanmakuView reports to (the drawing itself is done by the stand-in DanmakuView).
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {

    public interface Callback {
        /** The view has loaded the parser's danmakus and can be started. */
        void prepared();

        /** Once per frame while running, with the view's play time. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku has come onto the screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Every danmaku added so far has crossed the screen. */
        void drawingFinished();
    }

    private DrawHandler() {
    }
}
