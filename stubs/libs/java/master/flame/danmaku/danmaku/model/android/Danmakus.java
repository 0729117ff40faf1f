// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android): a list of danmakus
// in the order added.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> mItems = new ArrayList<>();

    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        // Items stay in the order added, while the library's Danmakus by default keeps them sorted
        // by time.
        return item != null && mItems.add(item);
    }

    @Override
    public synchronized Iterator<BaseDanmaku> iterator() {
        return new ArrayList<>(mItems).iterator();
    }
}
