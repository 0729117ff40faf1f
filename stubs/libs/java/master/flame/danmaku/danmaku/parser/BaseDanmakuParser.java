// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.parser): supplies the danmakus a
// view starts with. Subclasses say how in parse(); the view asks once.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    private IDanmakus mDanmakus;

    protected abstract IDanmakus parse();

    /** The parsed danmakus, parsing on the first call. */
    public IDanmakus getDanmakus() {
        if (mDanmakus == null) {
            mDanmakus = parse();
        }
        return mDanmakus;
    }
}
