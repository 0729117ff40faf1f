package com.caldalix.eentertainment.data

/**商品
 * 备注：拼团子列表 新商品列表 拼团列表 直播商品
 * */
class Shop(
    // 商品类型
    val layoutId: Int,
    // Banner列表, 轮播图
    var imgList: List<ShopBanner>,
    // 商品广告图
    var adList: List<ShopAd>,
    // 标题
    val title: String,
    // 图片地址
    val img: String,
    // 摘要
    val summary: String,
    // 剩余时长
    val time: String,
    // 价格
    val price: Double,
    // 进度
    val progress: Double,
    // 商品状态
    val state: FansAid.Companion.AidState,
    // 结束时间
    val deadline: String,
    // 发布时间
    val duration: String,
    // 明星列表
    var starList: List<Star>,
    // 商品id
    val id: Int,
    // 商品版本号
    val version: Int,
    //地址 例："place": "中国-湖北省-武汉市-洪山区"
    val place: String,
    // 金額
    val raisedAmount: Double,
    // 用户頭像
    val avatar: String,
    //用戶名
    val name: String,
    // vip用户
    val isVip: Boolean,
    // 平台
    val isPlatform:Boolean
) {
    /**
     * Values for layoutId, picking which list shows the item. Every constructor field is non-null,
     * so a layout that ignores some fields must still pass values for them.
     */
    companion object {
        // 新商品List列表
        const val LAYOUT_1 = 1
        // 直播商品List列表
        const val LAYOUT_2 = 2
        // 拼团List列表
        const val LAYOUT_3 = 3
        // 拼团Grid列表
        const val LAYOUT_4 = 4
        // 用户订阅
        const val LAYOUT_5 = 5
        // 用户收藏
        const val LAYOUT_6 = 6
        // 购买记录
        const val LAYOUT_7 = 7
        //已售
        const val LAYOUT_8 = 8
    }
}
