/*
 * Pairs a shopId with its postage amount, which is stored as a Double.
 */
package com.caldalix.eentertainment.data.net

class GetFreightModel {

    var shopId: Int = 0

    var postage: Double = 0.toDouble()
}
