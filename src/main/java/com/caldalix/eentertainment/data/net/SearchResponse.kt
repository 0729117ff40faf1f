/*
 * Adds to BaseResponse a nullable list of SearchModel hits, which is null until set.
 */
package com.caldalix.eentertainment.data.net

class SearchResponse : BaseResponse() {
    var data: List<SearchModel>? = null
}
