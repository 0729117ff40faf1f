/*
 * Pairs a TopicInfoModel with a list of MemberModel; both are nullable.
 */
package com.caldalix.eentertainment.data.net

class QueryGroupInfoModel {
    var topicInfo: TopicInfoModel? = null
    var members: List<MemberModel>? = null
}
