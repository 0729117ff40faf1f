/*
 * Holds a trainee's profile: two ids, avatar and background URLs, name, company, fan count, follow
 * flag, and the ranked fans' entries.
 */
package com.caldalix.eentertainment.data.net

class GetTraineeInfoModel {
	var id: Int = 0
	var userId: Int = 0
	var userUrl: String? = null
	var backgroundUrl: String? = null
	var name: String? = null
	var company: String? = null
	var fanCount: Int = 0
	var isFollowTrainne: Boolean = false
	var fansRank: List<GetTraineeInfoFanModel>? = null
}
