package com.caldalix.eentertainment.data

/**
 * @params amount : 金额
 * @params count : 闯星钻数
 * @params isSelected : 是否是选中状态
 *
 */
class Recharge(
        val amount: Int,
        val count: Int,
        var isSelected: Boolean = false
)
