/*
 * One record type serves several list layouts, and layoutId, compared with LAYOUT_1 to LAYOUT_10,
 * tells which one. Every constructor field must still be given for each layout.
 */
package com.caldalix.eentertainment.data

class Mds(
    val layoutId: Int,
    var bannerList: List<MBanner>,
    val title: String,
    val subtitle: String,
    var traineeList: List<Trainee>,
    val img: String,
    val summary: String,
    val read: Int,
    val favorite: Int,
    val time: String,
    val duration: String,
    val author: String,
    val play: Int,
    val id: Int,
    val isFree: Boolean,
    val videoUrl: String,
    val reviewList: List<MdsWonderfulReview>,
    var likeCount: Int,
    val isAvailable: Boolean
) {
    /**
     * Plain Int constants from 1 to 10. layoutId is not checked against them here.
     */
    companion object {
        const val LAYOUT_1 = 1
        const val LAYOUT_2 = 2
        const val LAYOUT_3 = 3
        const val LAYOUT_4 = 4
        const val LAYOUT_5 = 5
        const val LAYOUT_6 = 6
        const val LAYOUT_7 = 7
        const val LAYOUT_8 = 8
        const val LAYOUT_9 = 9
        const val LAYOUT_10 = 10
    }
}
