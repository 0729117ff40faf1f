/*
 * Extends BaseResponse with a single nullable trainee profile as its payload.
 */
package com.caldalix.eentertainment.data.net

class GetTraineeInfoResponse : BaseResponse() {
	var data: GetTraineeInfoModel? = null
}
