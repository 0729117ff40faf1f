/*
 * Holds one news detail list item, such as an article row or a comment row, chosen by layoutId,
 * and can pass between Android components as a Parcelable. writeToParcel writes the thirteen
 * fields in constructor order, and CREATOR reads them back in that same order, so both sides must
 * change together.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable

class NewsDetail(
    val layoutId: Int,
    val avatar: String,
    val name: String,
    val time: String,
    val content: String,
    var favorite: Int,
    val title: String,
    val hits: Int,
    val id: Int,
    var isLike: Boolean,
    val userId: Int,
    val repliedUserName: String,
    var secondCommentCount: Int
) : Parcelable {
    companion object {
        const val LAYOUT_1 = 1 //没有 评论和 赞的这种模式
        const val LAYOUT_2 = 2 //有赞和评论
        const val LAYOUT_3 = 3 //二级评论
        const val LAYOUT_4 = 4 //更多二级评论
        const val LAYOUT_5 = 5 //回复

        @JvmField
        val CREATOR: Parcelable.Creator<NewsDetail> = object : Parcelable.Creator<NewsDetail> {
            // Reads must match writeToParcel field for field; adding or reordering a field on one
            // side only shifts every later value into the wrong property.
            override fun createFromParcel(parcel: Parcel): NewsDetail {
                return NewsDetail(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readByte().toInt() == 1,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<NewsDetail?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // When dest is null, nothing is written and no error is raised.
        dest?.let { it ->
            it.writeInt(layoutId)
            it.writeString(avatar)
            it.writeString(name)
            it.writeString(time)
            it.writeString(content)
            it.writeInt(favorite)
            it.writeString(title)
            it.writeInt(hits)
            it.writeInt(id)
            // isLike is stored as one byte, 1 for true and 0 for false; createFromParcel maps only
            // 1 back to true.
            it.writeByte((if (isLike) 1 else 0).toByte())
            it.writeInt(userId)
            it.writeString(repliedUserName)
            it.writeInt(secondCommentCount)
        }

    }
}
