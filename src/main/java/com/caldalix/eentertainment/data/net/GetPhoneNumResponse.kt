/*
 * Adds a single nullable phone number string to the base response fields.
 */
package com.caldalix.eentertainment.data.net

class GetPhoneNumResponse :BaseResponse(){
    var phoneNum:String?=null
}
