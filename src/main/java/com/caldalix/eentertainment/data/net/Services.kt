/*
 * Names the first path segment of each backend service group as a compile-time string constant.
 * Public constants can be used from other files, as SettingService does when it interpolates
 * SettingServiceName into its @GET path. Private constants are visible only inside this file.
 * Changing a value moves every endpoint built from that constant.
 */
package com.caldalix.eentertainment.data.net

private const val AccountServiceName = "account"

private const val AdZoneServiceName = "adZone"

private const val AppSearchServiceName = "appSearcch"

private const val AuthenticationAuditServiceName = "authenticationAudit"

private const val BranchServiceName = "branch"

const val CommentServiceName = "comment"

private const val FanServiceName = "fan"

private const val FeedbackServiceName = "feedBack"

private const val LikeRecordServiceName = "likeRecord"

const val LoginServiceName = "login"

private const val MemberTypeServiceName = "memberType"

const val MineServiceName = "mine"

const val NewsServiceName = "news"

const val OrderServiceName = "order"

const val ProductsServiceName = "products"

const val SettingServiceName = "setting"

private const val StationServiceName = "station"

private const val TopicsServiceName = "topics"

/**
 * Other interfaces write this segment out literally, as in "trainne/addTrainne" in TraineeService,
 * so editing it here leaves their paths unchanged.
 */
private const val TraineeServiceName = "trainne"

private const val UserHomepageServiceName = "userHomepage"

private const val VersionServiceName = "version"

private const val WithdrawServiceName = "withdraw"

private const val XiaomiServiceName = "xiaomi"
