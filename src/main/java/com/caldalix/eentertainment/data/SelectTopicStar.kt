/*
 * Topic or star choice that can travel through Android Parcels: writeToParcel writes layoutId, id,
 * title, isSelected as a byte, then avatar, and CREATOR reads them back in that same order.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

/**
 * 备注：选择话题，选择明星界面
 */
class SelectTopicStar(val layoutId: Int, val id: Int, val title: String,
                      var isSelected: Boolean,val avatar:String) : Parcelable{
    companion object {

        //选择话题点击更多
        const val LAYOUT_1 = 1
        //选择明星
        const val LAYOUT_2 = 2
        @JvmField
        val CREATOR = object :Parcelable.Creator<SelectTopicStar>{
            override fun createFromParcel(parcel: Parcel?): SelectTopicStar {
                // Reads must follow writeToParcel's order; a null parcel gives 0, empty strings
                // and false.
                return SelectTopicStar(parcel?.readInt()?:0, parcel?.readInt()?:0,
                        parcel?.readString()?:"", parcel?.readByte()==1.toByte(),parcel?.readString()?:"")
            }

            override fun newArray(size: Int): Array<out SelectTopicStar?> = arrayOfNulls(size)

        }
    }

    override fun describeContents(): Int = 0


    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.apply {
            writeInt(layoutId)
            writeInt(id)
            writeString(title)
            // Encoded as 1 or 0; createFromParcel treats only 1 as true.
            writeByte(if(isSelected)1.toByte() else 0.toByte())
            writeString(avatar)
        }


    }
}
