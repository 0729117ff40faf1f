/*
 * Holds one star entry and lets Android pass it between components as a Parcelable. writeToParcel
 * writes the five fields in a fixed order and CREATOR reads them back in that same order.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class Star(
    val id: Int,
    val img: String,
    val isNew: Boolean,
    val name: String,
    val isShowPlaceholder: Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Star> {
            // Reads id, img, isNew, name and isShowPlaceholder in the order writeToParcel writes
            // them. A null parcel gives 0, empty strings and false.
            override fun createFromParcel(parcel: Parcel?): Star {
                return Star(
                    parcel?.readInt() ?: 0,
                    parcel?.readString() ?: "",
                    parcel?.readByte() == 1.toByte(),
                    parcel?.readString() ?: "",
                    parcel?.readByte() == 1.toByte()
                )
            }

            override fun newArray(size: Int): Array<Star?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.run {
            writeInt(id)
            writeString(img)
            // Booleans travel as one byte: true becomes 1, and on reading only a byte equal to 1
            // gives true.
            writeByte(if (isNew) 1 else 0)
            writeString(name)
            writeByte(if (isShowPlaceholder) 1 else 0)
        }
    }
}
