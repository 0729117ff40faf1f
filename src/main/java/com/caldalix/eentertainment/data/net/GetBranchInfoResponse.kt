/*
 * Extends BaseResponse with one nullable branch record rather than a list.
 */
package com.caldalix.eentertainment.data.net

class GetBranchInfoResponse : BaseResponse(){
    var data: GetBranchInfoModel? = null
}
