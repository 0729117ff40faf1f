/*
 * Holds a member's layout id, avatar, name, role and id, and turns them into and back from an
 * Android Parcel. The write side and the read side must keep the same field order and the same
 * role encoding, or the values come back in the wrong fields.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable

class GroupMember(
    val layoutId: Int,
    var avatar: String,
    var name: String,
    val role: Role,
    val id: Int
): Parcelable {
    enum class Role {
        OWNER, MEMBER
    }

    companion object {
        const val LAYOUT_1 = 1
        const val LAYOUT_2 = 2

        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupMember> {
            override fun createFromParcel(parcel: Parcel?): GroupMember {
                // Reads fields in the order they were written. A null parcel gives layout 0, empty
                // strings, MEMBER and id 0. Any role int other than 1 becomes MEMBER.
                return GroupMember(parcel?.readInt() ?: 0, 
                    parcel?.readString() ?: "", 
                    parcel?.readString() ?: "", 
                    if (parcel?.readInt() == 1) Role.OWNER else Role.MEMBER, 
                    parcel?.readInt() ?: 0)
            }

            override fun newArray(size: Int): Array<GroupMember?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.let {
            it.writeInt(layoutId)
            it.writeString(avatar)
            it.writeString(name)
            // OWNER is written as 1 and MEMBER as 2. createFromParcel checks only for 1.
            it.writeInt(if (role == Role.OWNER) 1 else 2)
            it.writeInt(id)
        }

    }
}
