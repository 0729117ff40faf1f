package com.caldalix.eentertainment.data.net

class QueryGroupsResponse : BaseMimcResponse() {
    /**
     * Null when the body has no data, which is a separate case from an empty list.
     */
    var data: List<QueryGroupsModel>? = null
}
