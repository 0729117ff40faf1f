package com.caldalix.eentertainment.data.net

/**
 * Field names keep the server's snake case; status 1 makes the area available.
 */
class GetBranchListModel {
    var id: Int = 0
    var area_name: String? = null
    var picture_url: String? = null
    var status: Int = 0
}
