/*
 * Holds only a nullable data field and, unlike PayResponse, does not extend BaseResponse.
 */
package com.caldalix.eentertainment.data.net

class QueryGroupInfoResponse {
    var data: QueryGroupInfoModel? = null
}
