/*
 * Wraps one order's detail, including its product list, in the base response.
 */
package com.caldalix.eentertainment.data.net

class GetOrderDetilResponse :BaseResponse(){
    var data: GetOrderDetilModel? = null
}
