/*
 * Hands out one shared LiveData of News lists. getNews calls fetchNews first only when isFetch is
 * true, and returns the same instance on every call.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.News

class RefreshPagingBaseFragmentRepo {

    private val dataNews = MutableLiveData<List<News>>()

    fun getNews(isFetch: Boolean): LiveData<List<News>> {
        if (isFetch) {
            fetchNews()
        }
        return dataNews
    }

    private fun fetchNews() {

    }
}
