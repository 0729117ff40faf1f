package com.caldalix.eentertainment.data.net

class GetPayMethodsModel {
    var id: Int = 0//支付方式ID
    var methodName: String? = null//支付方式
    var picUrl: String? = null//图片
    /**
     * Only 1 marks the default method; sent as an Int, not a Boolean.
     */
    var isDefault:Int=0  //	是否默认1为默认
}
