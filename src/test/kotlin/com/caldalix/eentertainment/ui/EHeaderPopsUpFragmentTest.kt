/*
 * Robolectric tests of the entertainment tab inside Main2Activity, whose list mixes row kinds that
 * are told apart by view type. The first test finds rows by type (8 for the headline, 1 for
 * section titles, 7 for videos), checks them against the seeded news and stars tables, and opens a
 * free video. The second shows that row 0 has type 2 only while the star switch in SettingActivity
 * is on, and that flipping it changes the tab that is already built.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.widget.Switch
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.data.PersonalInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.Store.num

@RunWith(RobolectricTestRunner::class)
class EHeaderPopsUpFragmentTest {
    /**
     * Scrolls and then runs the main looper so the row is bound before its holder is looked up;
     * the !! fails the test if it is not.
     */
    private fun rowAt(rv: RecyclerView, i: Int): RecyclerView.ViewHolder {
        rv.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        return rv.findViewHolderForAdapterPosition(i)!!
    }

    /**
     * Returns an empty string when the row has no view with that id, so the comparisons never
     * throw.
     */
    private fun texts(holder: RecyclerView.ViewHolder, id: Int): String =
            holder.itemView.findViewById<TextView>(id)?.text?.toString() ?: ""

    @Test
    fun entertainmentTabShowsHeadlineTopStarsAndVideosAndAFreeVideoOpensThePlayer() {
        val db = TestBackend.server.store
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        TestBackend.settle()
        // Picks the instance that is currently added, leaving out any other EHeaderPopsUpFragment
        // in the manager.
        val tab = main.supportFragmentManager.fragments.first { it is EHeaderPopsUpFragment && it.isAdded }
        val rv = tab.view!!.findViewById<RecyclerView>(R.id.recyclerView1)
        val adapter = rv.adapter!!

        val headline = db.first("news") { num(it, "isTopLine") == 1 }!!["title"]
        // The view type of every adapter position, read once and reused for each search below.
        val types = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }
        // The first type-8 row shows the headline in its scrolling text.
        assertEquals(headline, texts(rowAt(rv, types.indexOf(8)), R.id.scrollTextView))

        // the row after the "明星TOP30" title lists the stars, most coins first
        val topTitle = (0 until adapter.itemCount).first {
            // Type-1 rows are section titles; the star row is the one right after the title
            // 明星TOP30.
            types[it] == 1 && texts(rowAt(rv, it), R.id.txtTitle) == "明星TOP30"
        }
        // That row's view is itself a nested RecyclerView.
        val starRow = rowAt(rv, topTitle + 1).itemView as RecyclerView
        val stars = db.table("stars").sortedByDescending { num(it, "gotCoins") }
        // It holds at most 30 stars: with 40 seeded it holds 30, with 12 it holds 12.
        assertEquals(minOf(30, stars.size), starRow.adapter!!.itemCount)
        starRow.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // Sorting by gotCoins in descending order gives the star expected at position 0.
        assertEquals(stars[0]["starName"], texts(starRow.findViewHolderForAdapterPosition(0)!!, R.id.txtName))

        // the latest videos (section 2) come last; a free one opens the player
        val videos = db.where("news") { num(it, "sectionName") == 2 }.take(5)
        // Type-7 positions in list order; their titles must equal the first five section-2 news
        // titles in the same order.
        val videoRows = types.indices.filter { types[it] == 7 }
        assertEquals(videos.map { it["title"] }, videoRows.map { texts(rowAt(rv, it), R.id.txtTitle) })
        // videoRows.indexOf(it) maps a list position back to its news row; the first one with
        // isShowForVip 0 is chosen.
        val free = videoRows.first { num(videos[videoRows.indexOf(it)], "isShowForVip") == 0 }
        rowAt(rv, free).itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, opened.component!!.className)
        // The intent carries the contentId of that same news row.
        assertEquals(num(videos[videoRows.indexOf(free)], "contentId"), opened.getIntExtra("CONTENT_ID", 0))
        assertTrue(opened.getStringExtra("VIDEO_URL")!!.endsWith(".mp4"))
    }

    @Test
    fun followedStarsRowFollowsTheSettingsSwitch() {
        val app = RuntimeEnvironment.getApplication()
        TestBackend.signIn(521)
        // The preference starts on, so the tab is built with the followed-stars row at position 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PK_IS_SHOW_STARS", true).commit()
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        TestBackend.settle()
        val tab = main.supportFragmentManager.fragments.first { it is EHeaderPopsUpFragment && it.isAdded }
        val adapter = tab.view!!.findViewById<RecyclerView>(R.id.recyclerView1).adapter!!
        assertEquals(2, adapter.getItemViewType(0))

        // SettingActivity receives a profile through the PERSONAL_INFO extra.
        val info = PersonalInfo("星粉小满", PersonalInfo.Companion.Gender.FEMALE, "", "", "", true, false,
                "13800000521", 0, 2, false, PersonalInfo.Companion.Role.ORDINARY, "", "", 0)
        val setting = Robolectric.buildActivity(SettingActivity::class.java,
                Intent(app, SettingActivity::class.java).putExtra("PERSONAL_INFO", info)).setup().get()
        val switch = setting.findViewById<Switch>(R.id.switchStar)
        // Turning the switch off in settings changes the tab that is already built: once the work
        // settles, row 0 is no longer type 2.
        switch.isChecked = false
        TestBackend.settle()
        assertFalse(adapter.getItemViewType(0) == 2)
        switch.isChecked = true
        TestBackend.settle()
        assertEquals(2, adapter.getItemViewType(0))
    }
}
