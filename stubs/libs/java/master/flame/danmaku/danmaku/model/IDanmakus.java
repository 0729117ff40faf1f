// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model): a collection of danmakus,
// as a parser yields them.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {

    boolean addItem(BaseDanmaku item);
}
