// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android): the settings a
// DanmakuView is prepared with; here only the factory for new danmakus.
package master.flame.danmaku.danmaku.model.android;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }
}
