/*
 * Describes a product category with its sort position, title, deletable flag, price and count, and
 * makes it Parcelable. writeToParcel and createFromParcel handle the fields in the same order
 * (int, string, byte flag, double, int), so changing one side means changing the other.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable

/**
 * @params sort : 排序
 * @params title : 品类名称
 * @params isDeletable : 是否可以删除(创建的品类可以删除)
 * @params price : 最低价
 * @params count : 款式数量
 *
 */
class ProductCategory(
        var sort: Int,
        var title: String,
        var isDeletable: Boolean,
        var price: Double,
        var count: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.run {
            writeInt(sort)
            writeString(title)
            writeByte(if (isDeletable) 1 else 0)
            writeDouble(price)
            writeInt(count)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductCategory> {
            // With a null parcel the result has sort 0, an empty title, isDeletable false, price
            // 0.0 and count 0.
            override fun createFromParcel(parcel: Parcel?): ProductCategory {
                return ProductCategory(
                        parcel?.readInt() ?: 0,
                        parcel?.readString() ?: "",
                        parcel != null && parcel.readByte() == 1.toByte(),
                        parcel?.readDouble() ?: 0.0,
                        parcel?.readInt() ?: 0
                )
            }

            override fun newArray(size: Int): Array<ProductCategory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
