/*
 * Carries a fan group's image URL, name and id so it can be passed between Android components as a
 * Parcelable. writeToParcel and CREATOR must agree on field order: imgUrl, name, then id.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable

class FanGroup(
    val imgUrl: String,
    var name: String,
    val id: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.run {
            writeString(this@FanGroup.imgUrl)
            writeString(this@FanGroup.name)
            writeLong(this@FanGroup.id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FanGroup> = object : Parcelable.Creator<FanGroup> {
            // Reads back in write order; a null parcel yields empty strings and id 0.
            override fun createFromParcel(parcel: Parcel?): FanGroup {
                return FanGroup(
                    parcel?.readString() ?: "",
                    parcel?.readString() ?: "",
                    parcel?.readLong() ?: 0L
                )
            }

            override fun newArray(size: Int): Array<FanGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
