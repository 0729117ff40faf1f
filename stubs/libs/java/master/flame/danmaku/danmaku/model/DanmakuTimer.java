// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model): the play time, in
// milliseconds since the view was started.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;

    public void update(long millisecond) {
        currMillisecond = millisecond;
    }
}
