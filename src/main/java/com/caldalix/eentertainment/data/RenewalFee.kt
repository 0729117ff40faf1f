/*
 * Renewal plan data with one mutable isSelected flag; layoutId takes one of the LAYOUT constants
 * below to pick the screen variant.
 */
package com.caldalix.eentertainment.data

/**
 * 备注:重登录 续费支付界面
 */
class RenewalFee(val layoutId: Int, val title: String, val discount: Double, val description: String,
                 val price: Int, val originalPrice: Int, val id: Int, var isSelected: Boolean = false) {

    companion object {
        //常规续费界面
        const val LAYOUT_1 = 1
        // vip续费界面
        const val LAYOUT_2 = 2
        //超级vip续费界面
        const val LAYOUT_3 = 3
    }
}
