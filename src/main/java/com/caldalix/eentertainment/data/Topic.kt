/*
 * Holds one topic post and makes it Parcelable so it can be passed between Android components.
 * writeToParcel and CREATOR must agree on the same field order: the fifteen constructor values,
 * with booleans as bytes, imgs as a string list and relatedStarlist as a typed list. isLiked and
 * likeCount are var, so they can change in place and are parceled with their current values.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class Topic(
    val layoutId: Int,
    val avatar: String,
    val name: String,
    val diamond: Int,
    val time: String,
    val content: String,
    val imgs: List<String>,
    val isVip: Boolean,
    val id: Int,
    var isLiked: Boolean,
    var likeCount: Int,
    val isSelf: Boolean,
    val userId: Int,
    val relatedStarlist: List<RelatedStar>,
    val role: Int
) : Parcelable {
    companion object {
        /**
         * LAYOUT_1 is also the layoutId used when createFromParcel gets a null parcel.
         */
        const val LAYOUT_1 = 1
        const val LAYOUT_2 = 2

        @JvmField
        val CREATOR = object : Parcelable.Creator<Topic> {
            // Each read mirrors the matching write below. A null parcel gives LAYOUT_1, empty
            // strings and lists, zeros and false.
            override fun createFromParcel(parcel: Parcel?): Topic {
                return Topic(
                    parcel?.readInt() ?: LAYOUT_1,
                    parcel?.readString() ?: "",
                    parcel?.readString() ?: "",
                    parcel?.readInt() ?: 0,
                    parcel?.readString() ?: "",
                    parcel?.readString() ?: "",
                    parcel?.createStringArrayList() ?: emptyList(),
                    parcel?.readByte() == 1.toByte(),
                    parcel?.readInt() ?: 0,
                    parcel?.readByte() == 1.toByte(),
                    parcel?.readInt() ?: 0,
                    parcel?.readByte() == 1.toByte(),
                    parcel?.readInt() ?: 0,
                    parcel?.createTypedArrayList(RelatedStar.CREATOR) ?: emptyList(),
                    parcel?.readInt() ?: 0
                )
            }

            override fun newArray(size: Int): Array<Topic?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.apply {
            writeInt(layoutId)
            writeString(avatar)
            writeString(name)
            writeInt(diamond)
            writeString(time)
            writeString(content)
            // Read back with createStringArrayList, so the restored list is a new list with the
            // same strings.
            writeStringList(imgs)
            writeByte(if (isVip) 1 else 0)
            writeInt(id)
            writeByte(if (isLiked) 1 else 0)
            writeInt(likeCount)
            writeByte(if (isSelf) 1 else 0)
            writeInt(userId)
            // Read back with RelatedStar.CREATOR, so the element parceling of RelatedStar has to
            // stay in step with this call.
            writeTypedList(relatedStarlist)
            writeInt(role)
        }
    }
}
