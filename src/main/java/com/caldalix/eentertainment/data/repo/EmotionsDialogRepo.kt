/*
 * Supplies a fixed list of ten emotions, each an icon key plus a display title, through a LiveData
 * that callers observe. getEmotion returns the same MutableLiveData on every call. Passing true
 * first starts a background AsyncTask that builds the list and sets it on the main thread in
 * onPostExecute, so observers see it only after that task ends.
 */
package com.caldalix.eentertainment.data.repo

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Emotion

class EmotionsDialogRepo {
    //data
    private val dataEmotion = MutableLiveData<List<Emotion>>()

    /**
     * With isFetch false nothing runs, and observers get whatever was last set, which is null
     * until a fetch has completed.
     */
    fun getEmotion(isFetch : Boolean) : LiveData<List<Emotion>>{
        if (isFetch){
            fetchEmotion()
        }
        return dataEmotion
    }

    @SuppressLint("StaticFieldLeak")
    private fun fetchEmotion(){
        // The anonymous task holds a reference to this repo until it finishes, and the lint
        // warning for that is silenced on this function.
        object : AsyncTask<Unit,Unit,List<Emotion>>(){
            override fun doInBackground(vararg params: Unit?): List<Emotion> {
                val list = ArrayList<Emotion>()
                list.add(Emotion(iconUrl = "kaixin",title = "开心"))
                list.add(Emotion(iconUrl = "huachi",title = "花痴"))
                list.add(Emotion(iconUrl = "tiaopi",title = "调皮"))
                list.add(Emotion(iconUrl = "huaixiao",title = "坏笑"))
                list.add(Emotion(iconUrl = "qidai",title = "期待"))
                list.add(Emotion(iconUrl = "jingxia",title = "惊吓"))
                list.add(Emotion(iconUrl = "nanguo",title = "难过"))
                list.add(Emotion(iconUrl = "han",title = "汗~"))
                list.add(Emotion(iconUrl = "kun",title = "困~"))
                list.add(Emotion(iconUrl = "yun",title = "晕~"))
                return list
            }

            override fun onPostExecute(result: List<Emotion>?) {
                // onPostExecute runs on the main thread, so the value is assigned directly rather
                // than posted.
                dataEmotion.value = result
            }
        }.execute()
    }
}
