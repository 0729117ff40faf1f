package com.caldalix.eentertainment.data

/**
 * @params objectText : 不喜欢类型中的标签分类
 * @params objectRule : 排序类型：#(升序) | *（降序）
 *
 */
class RObject(
        var objectText: String = "",
        var objectRule: String = "#"
)
