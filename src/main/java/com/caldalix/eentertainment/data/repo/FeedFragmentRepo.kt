/*
 * Supplies a feed list without any network access: on request it builds sample Feed entries on an
 * AsyncTask worker thread and publishes them through one shared LiveData.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Feed

class FeedFragmentRepo {

    private val dataFeed = MutableLiveData<List<Feed>>()

    /**
     * With isFetch false the existing stream is returned untouched; each true call starts another
     * AsyncTask and replaces the list with a new one of the same content.
     */
    fun getFeed(isFetch: Boolean) : LiveData<List<Feed>> {
        if (isFetch) {
            fetchFeed()
        }
        return dataFeed
    }

    // Fills the feed with ten identical sample entries
    private fun fetchFeed() {
        object : AsyncTask<Unit, Void, List<Feed>>() {
            override fun doInBackground(vararg p0: Unit): List<Feed> {
                val list = ArrayList<Feed>()
                // The range 1..10 is inclusive, which gives ten entries; i itself is not used when
                // building an entry.
                for (i in 1..10) {
                    list.add(
                            Feed("http://i10.hoopchina.com.cn/hupuapp/bbs/966/16313966/thread_16313966_20180726164538_s_65949_o_w1024_h1024_62044.jpg?x-oss-process=image/resize,w_800/format,jpg",
                                    "权志龙",
                                    "2018-12-07",
                                    "《销售与市场》产品营销高级研究员，中国著名品牌营销专家。专注如何提升产品竞争力，产品营销整体理论与竞争实践开创者。服务企业：马可波罗瓷砖，名门静音门锁，安东尼绘本馆。",
                                    "http://img1.touxiang.cn/uploads/20130820/20-024619_267.jpg",
                                    100,
                                    500,
                                    200,
                                    "4:25"
                            )
                    )
                }
                return list
            }

            override fun onPostExecute(result: List<Feed>?) {
                // Set on the main thread in onPostExecute, so observers receive the whole list at
                // once.
                result?.run { dataFeed.value = this }
            }
        }.execute()
    }

}
