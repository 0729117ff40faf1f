/*
 * Extends BaseResponse with a nullable fare list of per-shop GetFreightModel entries.
 */
package com.caldalix.eentertainment.data.net

class GetFreightResponse : BaseResponse() {

    var fare: List<GetFreightModel>? = null
}
