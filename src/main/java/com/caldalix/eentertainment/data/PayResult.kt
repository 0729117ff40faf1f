/*
 * Holds one payment result row; layoutId is compared against the LAYOUT_1 to LAYOUT_3 values
 * declared in the companion.
 */
package com.caldalix.eentertainment.data

class PayResult(val layoutId:Int,val result:String, val img:String, val title:String, val price:Double) {
    companion object{
        const val LAYOUT_1 = 1
        const val LAYOUT_2 = 2
        const val LAYOUT_3 = 3
    }
}
