/*
 * Holds one ranked fan of a trainee, carrying only that fan's nullable user URL.
 */
package com.caldalix.eentertainment.data.net

class GetTraineeInfoFanModel {

	var userUrl: String? = null
}
