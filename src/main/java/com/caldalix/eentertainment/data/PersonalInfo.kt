/*
 * Holds a user's profile and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields into a Parcel in constructor order, and
 * CREATOR.createFromParcel reads them back in that same sequence. The two lists must change
 * together, because a field added, removed or moved on one side only shifts every later read.
 * Enums travel as single bytes and booleans as 1 or 0.
 */
package com.caldalix.eentertainment.data

import android.os.Parcel
import android.os.Parcelable

/**
 * @params nickName : 昵称
 * @params gender : 性别
 * @params birthday : 出生日期
 * @params signaure : 个性签名
 * @params avatar : 头像
 * @params isShowStars : 是否展示关联的明星
 * @params isShowGroupChat : 是否展示对应的群聊
 * @params cellphone : 手机号
 * @params fanCount : 粉丝数
 * @params followCount : 关注数
 * @params isVip : 是否是会员
 * @params role : 用户角色（普通用户、艺人、练习生、机构、站长）
 * @params memberExpire : 开通VIP的过期日期
 * @params backgroundUrl : 朋友圈动态的背景图
 * @params artistId : 当客户为艺人时，此参数表示对应的的艺人id
 *
 */
class PersonalInfo(
        var nickName: String,
        var gender: Gender,
        var birthday: String,
        var signaure: String,
        var avatar: String,
        var isShowStars: Boolean,
        var isShowGroupChat: Boolean,
        var cellphone: String,
        var fanCount: Int,
        var followCount: Int,
        var isVip: Boolean,
        var role: Role,
        var memberExpire: String,
        var backgroundUrl: String,
        var artistId: Int
) : Parcelable {

    companion object {
        /**
         * Sent as one byte: writeToParcel writes 1 for MALE and 2 for FEMALE, and the reader maps
         * 1 to MALE and any other byte, 2 included, to FEMALE.
         */
        enum class Gender {
            MALE,
            FEMALE
        }

        /**
         * Parcelled as byte codes 0 to 4 in declaration order; the same table sits in
         * writeToParcel and createFromParcel, so a new role needs an entry in both.
         */
        enum class Role {
            ORDINARY,
            ARTIST,
            TRAINEE,
            INSTITUTION,
            WEBMASTER
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PersonalInfo> {
            // Reads fields in exactly the order writeToParcel wrote them; with a null parcel every
            // field takes a default: empty strings, zero counts, false flags, FEMALE and ORDINARY.
            override fun createFromParcel(parcel: Parcel?): PersonalInfo {
                return PersonalInfo(
                        parcel?.readString() ?: "",
                        // 1 = 男, 其他 = 女
                        if (parcel != null && parcel.readByte() == 1.toByte()) Gender.MALE else Gender.FEMALE,
                        parcel?.readString() ?: "",
                        parcel?.readString() ?: "",
                        parcel?.readString() ?: "",
                        parcel != null && parcel.readByte() == 1.toByte(),
                        parcel != null && parcel.readByte() == 1.toByte(),
                        parcel?.readString() ?: "",
                        parcel?.readInt() ?: 0,
                        parcel?.readInt() ?: 0,
                        parcel != null && parcel.readByte() == 1.toByte(),
                        when (parcel?.readByte()) {
                            // For example, a stored byte 3 becomes INSTITUTION, while 0 or any
                            // byte outside 1 to 4 becomes ORDINARY.
                            1.toByte() -> Role.ARTIST
                            2.toByte() -> Role.TRAINEE
                            3.toByte() -> Role.INSTITUTION
                            4.toByte() -> Role.WEBMASTER
                            else -> Role.ORDINARY
                        },
                        parcel?.readString() ?: "",
                        parcel?.readString() ?: "",
                        parcel?.readInt() ?: 0
                )
            }

            override fun newArray(size: Int): Array<PersonalInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Does nothing when parcel is null; otherwise writes 15 values whose order is the contract
     * createFromParcel reads by.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.run {
            writeString(nickName)
            writeByte(if (gender == Gender.MALE) 1.toByte() else 2.toByte())
            writeString(birthday)
            writeString(signaure)
            writeString(avatar)
            writeByte(if (isShowStars) 1.toByte() else 0.toByte())
            writeByte(if (this@PersonalInfo.isShowGroupChat) 1.toByte() else 0.toByte())
            writeString(cellphone)
            writeInt(fanCount)
            writeInt(followCount)
            writeByte(if (isVip) 1.toByte() else 0.toByte())
            writeByte(
                    when (role) {
                        Role.ORDINARY -> 0.toByte()
                        Role.ARTIST -> 1.toByte()
                        Role.TRAINEE -> 2.toByte()
                        Role.INSTITUTION -> 3.toByte()
                        Role.WEBMASTER -> 4.toByte()
                    }
            )
            writeString(memberExpire)
            writeString(backgroundUrl)
            writeInt(artistId)
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }
}
