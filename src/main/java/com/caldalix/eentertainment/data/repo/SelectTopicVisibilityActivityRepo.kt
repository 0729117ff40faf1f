/*
 * Supplies the fixed list of topic visibility options through a LiveData, building it on an
 * AsyncTask even though no I/O is involved.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.TopicVisibility

class SelectTopicVisibilityActivityRepo{
    private val dataTopicVisibility = MutableLiveData<List<TopicVisibility>>()

    /**
     * With isFetch false this returns the holder without rebuilding; each true call posts a fresh
     * list.
     */
    fun getTopicVisibility(isFetch: Boolean): LiveData< List<TopicVisibility>>{
        if(isFetch){
            fetchTopicVisibility()
        }
        return dataTopicVisibility
    }

    private fun fetchTopicVisibility(){
        object : AsyncTask<Unit, Void, List<TopicVisibility>>() {

            override fun doInBackground(vararg p0: Unit): List<TopicVisibility> {
                var list = ArrayList<TopicVisibility>()
                // Only the first option passes true as the third argument; the other two use the
                // constructor's default.
                list.add(TopicVisibility("公开", "所有人可见", true))
                list.add(TopicVisibility("关注的人", "相互关注的人可见"))
                list.add(TopicVisibility("仅自己", "仅自己可见"))
                return list
            }

            override fun onPostExecute(result: List<TopicVisibility>?) {
                if (result != null) dataTopicVisibility.value = result
            }
        }.execute()
    }
}
