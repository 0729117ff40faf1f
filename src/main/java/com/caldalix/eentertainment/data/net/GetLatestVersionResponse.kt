/*
 * Extends BaseResponse with one nullable GetLatestVersionModel carried in data.
 */
package com.caldalix.eentertainment.data.net

class GetLatestVersionResponse : BaseResponse() {
    var data: GetLatestVersionModel? = null

}
