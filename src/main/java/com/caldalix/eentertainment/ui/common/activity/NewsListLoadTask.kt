/*
 * Converts a page of list models into News items on a background thread, then merges them into the
 * activity's list on the main thread. The first page replaces the list and reveals the content.
 * Later pages append and notify only the inserted range.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.caldalix.eentertainment.data.News
import com.caldalix.eentertainment.data.net.GetCommoncontentListModel

@SuppressLint("StaticFieldLeak")
internal class NewsListLoadTask(
        private val observer: NewsListObserver
) : AsyncTask<List<GetCommoncontentListModel>, Void, List<News>>(){

    override fun doInBackground(vararg p0: List<GetCommoncontentListModel>?): List<News> {
        val list = ArrayList<News>()
        // Only the first vararg is used, and a null list yields an empty result. Null elements are
        // skipped.
        val response =  p0[0]
        response?.forEach {
            if(it != null){
                // The first argument is 2 only for contentType 2 and 1 for any other type. The
                // boolean argument is true only when isShowForVip equals 0. Null strings become
                // empty, and the fixed "0:00" and 0 are placeholders not taken from the model.
                list.add(News(
                    if(it.contentType != 2) 1 else 2,
                    it.contentId,
                    it.hp.toString(),
                    it.title?:"",
                    it.summary?:"",
                    it.hits,
                    it.count,
                    it.createTime?:"",
                    "0:00",
                    0,
                    it.author?:"",
                    it.isShowForVip == 0,
                    it.videoUrl?:"",
                    it.isLike,
                    it.likes
                ))
            }
        }
        return list
    }

    override fun onPostExecute(result: List<News>?) {
        if(result != null){
            // On the first page the old items are cleared, so a refresh replaces the list rather
            // than extending it, and a full notifyDataSetChanged is required.
            if(observer.activity.mPageController.isFirstPage){
                observer.activity.mList.clear()
                observer.activity.mList.addAll(result)
                observer.activity.mLoadingLayout1?.showContent()
                observer.activity.displayContent()
                observer.activity.mAdapter.notifyDataSetChanged()
            }
            else{
                // An empty later page changes nothing. Otherwise the insert starts at the old
                // size: 10 existing items plus 10 new ones notify positions 10 to 19.
                if(result.isNotEmpty()){
                    val oldListSize = observer.activity.mList.size
                    observer.activity.mList.addAll(result)
                    observer.activity.mAdapter.notifyItemRangeInserted(oldListSize, result.size)
                }
            }
        }
    }
}
