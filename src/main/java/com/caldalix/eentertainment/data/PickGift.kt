/*
 * Describes one gift choice, including whether it is currently selected, and makes it Parcelable.
 * The five constructor values are written and read back in the same order: three strings, the
 * price as a double and the selection flag as a 1 or 0 byte.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable

/**
 * @params img : 礼物图片
 * @params relativeImgPath : 所属动态的图片相对路径
 * @params title : 礼物名称
 * @params price : 礼物价格
 * @params isSelected : 是否是选中状态
 *
 */
class PickGift(
        val img: String,
        val relativeImgPath: String,
        val title: String,
        val price: Double,
        var isSelected: Boolean = false
) : Parcelable {
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.run {
            writeString(img)
            writeString(relativeImgPath)
            writeString(title)
            writeDouble(price)
            writeByte(if (isSelected) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PickGift> {
            // Reads in the order writeToParcel wrote; a null parcel yields empty strings, price
            // 0.0 and an unselected gift.
            override fun createFromParcel(parcel: Parcel?): PickGift {
                return PickGift(
                        parcel?.readString() ?: "",
                        parcel?.readString() ?: "",
                        parcel?.readString() ?: "",
                        parcel?.readDouble() ?: 0.0,
                        parcel != null && parcel.readByte() == 1.toByte()
                )
            }

            override fun newArray(size: Int): Array<PickGift?> {
                return arrayOfNulls(size)
            }
        }
    }
}
