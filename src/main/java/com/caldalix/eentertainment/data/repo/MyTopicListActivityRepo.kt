/*
 * Exposes a list of Topic objects as LiveData; getTopic returns the same holder on every call and
 * invokes fetchTopic only when isFetch is true.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.caldalix.eentertainment.data.Topic

class MyTopicListActivityRepo {
    private val dataTopic = MutableLiveData<List<Topic>>()

    fun getTopic(isFetch:Boolean):LiveData<List<Topic>>{
        if (isFetch){
            fetchTopic()
        }

        return dataTopic
    }

    private fun fetchTopic() {

    }
}
