/*
 * Supplies observers with a fixed, hard-coded list of Media items through LiveData, and builds
 * that list on a background thread. getMedia can start a build when asked and always returns the
 * same MutableLiveData instance, so every caller watches one stream. Each build replaces the whole
 * list at once. The list is made in doInBackground and handed to onPostExecute on the main thread,
 * which is why it is stored with a direct value assignment. Until the first build completes, the
 * LiveData holds no value.
 */
package com.caldalix.eentertainment.data.repo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.AsyncTask

import com.caldalix.eentertainment.data.Media
import com.caldalix.eentertainment.data.MediaBanner
import com.caldalix.eentertainment.data.Star

class MediaFragmentRepo {

    /**
     * One holder shared by every getMedia call; it starts empty and only onPostExecute writes to
     * it.
     */
    private val dataMedia = MutableLiveData<List<Media>>()

    /**
     * Returns at once, and with isFetch true the list arrives later, so callers must observe
     * rather than read value straight away. Each call with true starts a new task, and each
     * completed task replaces the list again.
     */
    fun getMedia(isFetch: Boolean): LiveData<List<Media>> {
        if (isFetch) {
            fetchMedia()
        }
        return dataMedia
    }

    private fun fetchMedia() {

        // The anonymous AsyncTask runs once via execute(); its result moves from the worker thread
        // to onPostExecute on the main thread, where assigning value is allowed.
        object : AsyncTask<Unit, Unit, List<Media>>() {
            //执行后台耗时操作
            override fun doInBackground(vararg params: Unit?): List<Media> {
                // Items keep the order in which they are added, giving 10 entries: three single
                // entries, three from the loop, then four more.
                val list: MutableList<Media> = mutableListOf()
                // The first entry has first argument 5 and fills only the trailing list, with six
                // Star objects; every other position holds an empty string, zero or empty list.
                list.add(Media(5, emptyList(), emptyList(),
                        "", "", "", 0, 0, "",
                        "", 0, "", listOf(
                        Star(1, "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg", true, "赵丽颖", false),
                        Star(2, "http://img2.imgtn.bdimg.com/it/u=4008106637,1793376193&fm=26&gp=0.jpg", false, "易烊千玺", false),
                        Star(3, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=1540303114,186183717&fm=26&gp=0.jpg", false, "杨幂", false),
                        Star(4, "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg", true, "吴亦凡", false),
                        Star(5, "http://img2.imgtn.bdimg.com/it/u=4008106637,1793376193&fm=26&gp=0.jpg", false, "赵丽颖", false),
                        Star(6, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=1540303114,186183717&fm=26&gp=0.jpg", false, "易烊千玺", false)
                )))
                // Only this entry fills the second argument, with three MediaBanner items.
                list.add(Media(1, listOf(
                        MediaBanner(1, "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg"),
                        MediaBanner(2, "http://img2.imgtn.bdimg.com/it/u=4008106637,1793376193&fm=26&gp=0.jpg"),
                        MediaBanner(3, "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=1540303114,186183717&fm=26&gp=0.jpg")
                ), emptyList(),
                        "", "", "", 0, 0, "",
                        "", 0, "", emptyList()))
                // Only this entry fills the third argument, a list of three strings.
                list.add(Media(2, emptyList(), listOf("新   闻", "专    访", "话     题"),
                        "", "", "", 0, 0, "",
                        "", 0, "", emptyList()))
                // index is never read, so 1..3 only sets the count: three identical entries with
                // first argument 3.
                for (index in 1..3) {
                    list.add(Media(3, emptyList(), emptyList(),
                            "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg",
                            "2018时尚周刊时装周11.24北京三里屯见！",
                            "2018时尚周刊时装周11.24北京三里屯见！三里屯周刊时装周11.24北京三里屯见！2018时尚周刊三里屯11.24北京三里屯见！2018时尚周刊",
                            1250, 40, "17分钟前",
                            "", 0, "", emptyList()))
                }
                // Entries with first argument 4 leave the long text empty and the 1250/40 numbers
                // at zero, and instead fill the three later trailing fields ("10:30", 1352 and a
                // string).
                list.add(Media(4, emptyList(), emptyList(),
                        "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg",
                        "2018时尚周刊时装周11.24北京三里屯见！",
                        "", 0, 0, "17分钟前",
                        "10:30", 1352, "发布作者", emptyList()))
                // From here, entries with first argument 3 and 4 alternate, reusing the same
                // values as the entries above.
                list.add(Media(3, emptyList(), emptyList(),
                        "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg",
                        "2018时尚周刊时装周11.24北京三里屯见！",
                        "2018时尚周刊时装周11.24北京三里屯见！三里屯周刊时装周11.24北京三里屯见！2018时尚周刊三里屯11.24北京三里屯见！2018时尚周刊",
                        1250, 40, "17分钟前",
                        "", 0, "", emptyList()))
                list.add(Media(4, emptyList(), emptyList(),
                        "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg",
                        "2018时尚周刊时装周11.24北京三里屯见！",
                        "", 0, 0, "17分钟前",
                        "10:30", 1352, "发布作者", emptyList()))
                list.add(Media(3, emptyList(), emptyList(),
                        "http://ori.hangzhou.com.cn/ornews/images/attachement/jpg/site2/20111219/14feb5e6d9511058e97e3f.jpg",
                        "2018时尚周刊时装周11.24北京三里屯见！",
                        "2018时尚周刊时装周11.24北京三里屯见！三里屯周刊时装周11.24北京三里屯见！2018时尚周刊三里屯11.24北京三里屯见！2018时尚周刊",
                        1250, 40, "17分钟前",
                        "", 0, "", emptyList()))
                return list
            }

            //执行后的UI更新
            override fun onPostExecute(result: List<Media>?) {
                // doInBackground always returns a list, but the override's parameter is nullable,
                // so let skips the assignment only for a null result.
                result?.let {
                    dataMedia.value = it
                }
            }
        }.execute()


    }

}
