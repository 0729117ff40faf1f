/*
 * Covers search history through SearchActivity opened with SEARCH_TYPE 2. The first test searches
 * a keyword and checks that the result screen lists exactly the news whose title or summary
 * contains it, in store order. It then reopens search, finds one history entry and clears it. The
 * second test submits thirteen keywords, repeats the fifth, and expects the history to hold the
 * twelve newest, newest first, with the repeat left where it was.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.ui.view.ClearableEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    /**
     * Each call builds a new activity, so history shown by a second instance must have been kept
     * outside the first instance.
     */
    private fun open(): SearchActivity {
        // as the media tab's search button opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("SEARCH_TYPE", 2)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    @Test
    fun searchNewsKeepsTheKeywordInHistoryUntilCleared() {
        TestBackend.server
        TestBackend.signIn(4101)
        val search = open()
        search.findViewById<ClearableEditText>(R.id.inputSearch).editText.setText("星河")
        search.findViewById<ImageButton>(R.id.imgBtnSearch).performClick()

        val next = shadowOf(search).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, next.component!!.className)
        val result = Robolectric.buildActivity(SearchResultActivity::class.java, next).setup().get()
        TestBackend.settle()
        val titles = result.mList.map { it.title }
        // The expected titles are computed from the store with the same contains test, in the
        // store's row order, rather than written out by hand.
        val expected = TestBackend.server.store.where("news") { it["title"].toString().contains("星河") || it["summary"].toString().contains("星河") }
                .map { it["title"] }
        assertEquals(expected, titles)

        val again = open()
        TestBackend.settle()
        val history = again.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, history.adapter!!.itemCount)
        again.findViewById<TextView>(R.id.btnClearHistory).performClick()
        TestBackend.settle()
        assertEquals(0, history.adapter!!.itemCount)
    }

    @Test
    fun historyKeepsTwelveNewestFirstAndARepeatStaysInPlace() {
        TestBackend.server
        val search = open()
        val input = search.findViewById<ClearableEditText>(R.id.inputSearch).editText
        // Keywords 词1 to 词13 are submitted in turn. With room for twelve entries, 词1 is the one
        // that drops out.
        for (i in 1..13) {
            input.setText("词$i")
            search.findViewById<ImageButton>(R.id.imgBtnSearch).performClick()
        }
        // 词5 is already in the history, so the expected list still has it between 词6 and 词4.
        input.setText("词5")
        search.findViewById<ImageButton>(R.id.imgBtnSearch).performClick()

        val again = open()
        TestBackend.settle()
        val history = again.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out at a large fixed size so that all twelve rows get view
        // holders. A short height would leave some positions null.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        history.layout(0, 0, 1080, 4000)
        val shown = (0 until history.adapter!!.itemCount).map {
            (history.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString()
        }
        // The expected order is 词13, 词12, and so on down to 词2.
        assertEquals((13 downTo 2).map { "词$it" }, shown)
    }
}
