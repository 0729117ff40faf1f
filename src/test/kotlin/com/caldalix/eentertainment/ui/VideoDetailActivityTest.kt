/*
 * Taps a VIP-only news item (sectionName 2, isShowForVip 1) in the main shell's tab list as user
 * 521. As a non-VIP, the tap opens a renewal dialog whose OK starts the plans screen. After isVip
 * is set on the stored user row, the same tap starts the player. The player is then built from
 * that intent and checked for title, follow state, a like, and a chat line sent into the video's
 * group in the MIMC store. The VIP flag, the like count and the session are reset in finally.
 */
package com.caldalix.eentertainment.ui

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.jaren.lib.view.LikeView
import com.xiaomi.mimc.MimcStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.Store.num

@RunWith(RobolectricTestRunner::class)
class VideoDetailActivityTest {
    @Test
    fun vipVideoAsksANonVipToRenewAndPlaysWithChatAndLikesForAVip() {
        val db = TestBackend.server.store
        val fan = db.first("users") { num(it, "userId") == 521 }!!
        val video = db.first("news") { num(it, "sectionName") == 2 && num(it, "isShowForVip") == 1 }!!
        val likes = num(video, "likes")
        TestBackend.signIn(521)
        try {
            val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
            TestBackend.settle()
            // Takes the first EHeaderPopsUpFragment that is currently added; isAdded leaves out
            // any instance that is not.
            val tab = main.supportFragmentManager.fragments.first { it is EHeaderPopsUpFragment && it.isAdded }
            val rv = tab.view!!.findViewById<RecyclerView>(R.id.recyclerView1)
            // Maps the video to an adapter position by assuming the view-type-7 rows appear in the
            // same order as the sectionName-2 news rows. For example, if the video is the second
            // such row and type-7 rows sit at 4, 5 and 6, position 5 is tapped. Scrolling and
            // idling the looper first make a view holder exist for that position.
            val tapVideo = {
                val adapter = rv.adapter!!
                val rows = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 7 }
                val i = rows[db.where("news") { num(it, "sectionName") == 2 }.indexOf(video)]
                rv.scrollToPosition(i)
                shadowOf(Looper.getMainLooper()).idle()
                rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
                TestBackend.settle()
            }

            // not a VIP: the renewal dialog, whose OK leads to the plans
            tapVideo()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("您需要开通会员才能观看", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // After OK, the main screen's next started activity must be the plans screen.
            assertEquals(VipRenewalFeeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

            // a VIP gets the player
            fan["isVip"] = true
            tapVideo()
            val toPlayer = shadowOf(main).nextStartedActivity
            assertEquals(VideoDetailActivity::class.java.name, toPlayer.component!!.className)

            // Builds the player from the exact intent the main screen started, so it gets the same
            // extras as in the app.
            val player = Robolectric.buildActivity(VideoDetailActivity::class.java, toPlayer).setup().get()
            TestBackend.settle()
            assertEquals(video["title"], player.findViewById<TextView>(R.id.txtTitle).text.toString())
            // The follow label must already read followed, so user 521 already follows this
            // video's star in the store.
            assertEquals("已关注", player.findViewById<TextView>(R.id.txtFollow).text.toString())

            player.findViewById<LikeView>(R.id.likeView).performClick()
            TestBackend.settle()
            // One tap on the like view must raise the stored likes by exactly one and show the new
            // count.
            assertEquals(likes + 1, num(video, "likes"))
            assertEquals("${likes + 1}", player.findViewById<TextView>(R.id.txtHeartCount).text.toString())

            // the live chat: joined the video's group, and a sent line reaches it
            val input = player.findViewById<EditText>(R.id.input1)
            input.setText("加油")
            input.onEditorAction(EditorInfo.IME_ACTION_SEND)
            TestBackend.settle()
            val live = db.first("videoChatGroups") { num(it, "contentId") == num(video, "contentId") }!!
            // topicId is read as a Number and widened to Long because the store holds numbers as
            // Double.
            val topicId = (live["topicId"] as Number).toLong()
            assertTrue(MimcStore.getInstance().getTopic(topicId).members.contains("521"))
            // The range 0 to Long.MAX_VALUE is the widest the call can take. Any message from
            // account 521 in the group satisfies the check.
            assertTrue(MimcStore.getInstance().topicMessages(topicId, 0, Long.MAX_VALUE)
                    .any { it.fromAccount == "521" })
        } finally {
            fan["isVip"] = false
            // likes was read as an Int, so it is written back as a Double.
            video["likes"] = likes.toDouble()
            TestBackend.signIn(0)
        }
    }
}
