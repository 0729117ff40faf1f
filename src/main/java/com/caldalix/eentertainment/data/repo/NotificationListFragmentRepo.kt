/*
 * Loads a page of notifications, deletes one, and loads a topic that it turns into the app's Topic
 * model, each through its own LiveData. Public methods enqueue a request only when isFetch is true
 * and return their holder at once. Notification and delete replies are published as received. The
 * topic reply is checked for success and reshaped: pictures become a list of URLs, related entries
 * become RelatedStar items, and ownership is worked out against the calling userId.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.RelatedStar
import com.caldalix.eentertainment.data.Topic
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.net.GetNotificationsListResponse
import com.caldalix.eentertainment.data.net.GetTopicsDetilModel
import com.caldalix.eentertainment.data.net.GetTopicsDetilResponse
import com.caldalix.eentertainment.data.net.MyStationService
import com.caldalix.eentertainment.data.net.MyTopicsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationListFragmentRepo {

    private val dataNotification = MutableLiveData<GetNotificationsListResponse>()
    private val dataDeleteNotification = MutableLiveData<BaseResponse>()
    /**
     * Holds a built Topic rather than the raw response, so observers never see the server's model.
     */
    private val dataTopic = MutableLiveData<Topic>()

    fun getNotification(
        isFetch: Boolean,
        userId: Int,
        page: Int,
        pageSize: Int
    ): LiveData<GetNotificationsListResponse> {
        if (isFetch) {
            fetchNotification(
                userId,
                page,
                pageSize
            )
        }
        return dataNotification
    }

    private fun fetchNotification(
        userId: Int,
        page: Int,
        pageSize: Int
    ) {
        MyStationService.instance?.getNotificationsList(
            userId,
            page,
            pageSize
        )?.enqueue(object : Callback<GetNotificationsListResponse> {
            // Failures keep the last list published.
            override fun onFailure(call: Call<GetNotificationsListResponse>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<GetNotificationsListResponse>?,
                response: Response<GetNotificationsListResponse>?
            ) {
                response?.body()?.let {
                    dataNotification.value = it
                }
            }
        })
    }

    fun deleteNotification(isFetch: Boolean, userId: Int, id: Int): LiveData<BaseResponse> {
        if (isFetch) {
            fetchDelete(userId, id)
        }
        return dataDeleteNotification
    }

    private fun fetchDelete(userId: Int, id: Int) {
        MyStationService.instance?.deleteNotifications(userId, id)
            ?.enqueue(object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // Unlike the list fetch, this publishes a null body too, so observers of
                    // deletes can receive null on an error status.
                    dataDeleteNotification.value = response.body()
                }
            })
    }

    fun getTopic(isFetch: Boolean, topicsId: Int, userId: Int): LiveData<Topic> {
        if (isFetch) {
            fetchTopic(topicsId, userId)
        }
        return dataTopic
    }

    private fun fetchTopic(topicsId: Int, userId: Int) {
        MyTopicsService.getInstance()?.getTopicsDetil(topicsId, userId)
            ?.enqueue(object : Callback<GetTopicsDetilResponse> {
                override fun onFailure(call: Call<GetTopicsDetilResponse>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<GetTopicsDetilResponse>,
                    response: Response<GetTopicsDetilResponse>
                ) {
                    // Nothing is published on failure, and a reply whose success is false or whose
                    // data is null is dropped as well, so the holder keeps the previous topic.
                    response.body()?.let {
                        if (it.success) {
                            it.data?.let { data: GetTopicsDetilModel ->
                                val isMultiple = data.pictures?.isNotEmpty()
                                // isMultiple is null when pictures is null, and the == true checks
                                // treat that the same as an empty list.
                                val imgUrls = ArrayList<String>()
                                if (isMultiple == true) {
                                    // The !! holds because isMultiple is true only when pictures
                                    // is non-null and non-empty; null entries are skipped, so a
                                    // list of [url, null] gives one URL but still counts as
                                    // multiple.
                                    data.pictures!!.forEach { t ->
                                        t?.let { url ->
                                            imgUrls.add(url)
                                        }

                                    }
                                }
                                val relatedStars = ArrayList<RelatedStar>()
                                // Null entries are skipped, a missing name becomes an empty
                                // string, and the flag is true only when source equals 1.
                                data.starOrTrinne?.forEach { starModel ->
                                    starModel?.let {
                                        relatedStars.add(
                                            RelatedStar(
                                                it.starOrTrinneId,
                                                it.name ?: "",
                                                it.source == 1
                                            )
                                        )
                                    }
                                }
                                // Arguments are positional, so their order must match Topic's
                                // constructor. The fourth is fixed at 1, and the ownership flag
                                // compares the topic's userId with the caller's: data.userId 7 and
                                // userId 7 give true.
                                dataTopic.value = Topic(
                                    // card type: 2 with pictures, 1 text only
                                    if (isMultiple == true) {
                                        2
                                    } else {
                                        1
                                    },
                                    data.userUrl ?: "",
                                    data.userName ?: "",
                                    1,
                                    data.posttime ?: "",
                                    data.content ?: "",
                                    imgUrls,
                                    data.isVip,
                                    data.id,
                                    data.isLike,
                                    data.count,
                                    data.userId == userId,
                                    data.userId,
                                    relatedStars,
                                    data.mark
                                )
                            }
                        }
                    }
                }
            })
    }

}
