/*
 * Holds one topic detail entry, which has more fields than Topic: favorite, repliedUserName and
 * secondCommentCount. It is Parcelable, and writeToParcel and CREATOR move the sixteen values in
 * one shared order. favorite, isLiked and secondCommentCount are var, so a parceled copy keeps
 * whatever counts were set last.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class TopicDetail(
    val layoutId: Int,
    val avatar: String,
    val name: String,
    val diamond: Int,
    val time: String,
    val content: String,
    val imgs: List<String>,
    val isVip: Boolean,
    var favorite: Int,
    val id: Int,
    var isLiked: Boolean,
    val userId: Int,
    val repliedUserName: String,
    var secondCommentCount: Int,
    val relatedStarlist: List<RelatedStar>,
    val role: Int
) : Parcelable {
    companion object {
        /**
         * The LAYOUT constants give the values layoutId takes. LAYOUT_4, not LAYOUT_1, is the
         * fallback when the parcel is null.
         */
        const val LAYOUT_1 = 1
        const val LAYOUT_2 = 2
        const val LAYOUT_3 = 3
        const val LAYOUT_4 = 4
        const val LAYOUT_5 = 5

        @JvmField
        val CREATOR = object : Parcelable.Creator<TopicDetail> {
            // Field order differs from Topic: favorite comes before id, and repliedUserName and
            // secondCommentCount follow userId. Moving a line here without moving its write would
            // shift every later read.
            override fun createFromParcel(parcel: Parcel?): TopicDetail {
                return TopicDetail(
                    parcel?.readInt() ?: LAYOUT_4,
                    parcel?.readString() ?: "",
                    parcel?.readString() ?: "",
                    parcel?.readInt() ?: 0,
                    parcel?.readString() ?: "",
                    parcel?.readString() ?: "",
                    parcel?.createStringArrayList() ?: emptyList(),
                    parcel?.readByte() == 1.toByte(),
                    parcel?.readInt() ?: 0,
                    parcel?.readInt() ?: 0,
                    parcel?.readByte() == 1.toByte(),
                    parcel?.readInt() ?: 0,
                    parcel?.readString() ?: "",
                    parcel?.readInt() ?: 0,
                    parcel?.createTypedArrayList(RelatedStar.CREATOR) ?: emptyList(),
                    parcel?.readInt() ?: 0
                )
            }

            override fun newArray(size: Int): Array<TopicDetail?> {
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
            writeStringList(imgs)
            // Example: isVip true writes byte 1, and reading compares against 1, so it comes back
            // true. Any other byte reads as false.
            writeByte(if (isVip) 1 else 0)
            writeInt(favorite)
            writeInt(id)
            writeByte(if (isLiked) 1 else 0)
            writeInt(userId)
            writeString(repliedUserName)
            writeInt(secondCommentCount)
            // Restored through RelatedStar.CREATOR, which must read what writeTypedList writes for
            // each element.
            writeTypedList(relatedStarlist)
            writeInt(role)
        }
    }
}
