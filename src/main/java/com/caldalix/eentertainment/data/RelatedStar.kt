/*
 * Carries an associated entry's id, name and star flag as a Parcelable; writeToParcel sends them
 * as an int, a string and a 1 or 0 byte, and createFromParcel reads the same sequence back.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable

/**
 * @params id : 关联对象id
 * @params name : 名称
 * @params isStar : 是否是明星
 *
 */
class RelatedStar(
        val id: Int,
        val name: String,
        val isStar: Boolean
) : Parcelable {
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.run {
            writeInt(id)
            writeString(name)
            writeByte(if (isStar) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RelatedStar> {
            // A null parcel gives id 0, an empty name and isStar false; any byte other than 1 also
            // reads as false.
            override fun createFromParcel(parcel: Parcel?): RelatedStar {
                return RelatedStar(
                        parcel?.readInt() ?: 0,
                        parcel?.readString() ?: "",
                        parcel != null && parcel.readByte() == 1.toByte()
                )
            }

            override fun newArray(size: Int): Array<RelatedStar?> {
                return arrayOfNulls(size)
            }
        }
    }
}
