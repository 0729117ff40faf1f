/*
 * Tests the news detail screen for user 4101. The first test reads free news 1102, likes it, posts
 * a comment, opens that comment's thread and replies to it. It then reopens the news and taps like
 * again to undo it, checking each step against the store's news, comments and likeRecords rows.
 * Copies of comments and likeRecords are taken first and put back in finally, and the news
 * counters are reset. The second test opens members-only news 1104 as a non-member and follows the
 * dialog to the renewal screen.
 */
package com.caldalix.eentertainment.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.holder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.backend.Store.num

@RunWith(RobolectricTestRunner::class)
class NewsDetailActivityTest {
    @Test
    fun readNewsLikeItCommentAndReplyInTheCommentThread() {
        val db = TestBackend.server.store
        // news is the live store row, so its likes counter can be checked after each tap and reset
        // in finally.
        val news = db.first("news") { num(it, "contentId") == 1102 }
        // These ArrayList copies hold the rows as they are now. The tables themselves are cleared
        // and refilled from them in finally.
        val comments = ArrayList(db.table("comments"))
        val likes = ArrayList(db.table("likeRecords"))
        try {
            TestBackend.signIn(4101)
            val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java)
                    .putExtra("CONTENT_ID", 1102).putExtra("IS_FREE", true)
            val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
            TestBackend.settle()
            val rv = detail.findViewById<RecyclerView>(R.id.recyclerView1)
            assertEquals("晨光主演电影定档", holder(rv, 0).findViewById<TextView>(R.id.txtNewsDetailTitle).text.toString())
            // With no comments, position 3 has view type 4. After the comment is posted, the same
            // position holds the new comment row.
            assertEquals(4, rv.adapter!!.getItemViewType(3)) // no comments yet

            detail.findViewById<ImageButton>(R.id.imgBtnLike).performClick()
            TestBackend.settle()
            assertEquals(1, num(news, "likes"))
            // Source 0 with sourceId 1102 identifies this news's like. The same query must return
            // null after the second tap.
            assertNotNull(db.first("likeRecords") { num(it, "sourceId") == 1102 && num(it, "source") == 0 })

            detail.findViewById<EditText>(R.id.inputContent).setText("好消息")
            detail.findViewById<ImageButton>(R.id.imgBtnSend).performClick()
            TestBackend.settle()
            val added = db.first("comments") { it["content"] == "好消息" }!!
            assertEquals(1102, num(added, "contentId"))
            assertEquals(1, num(added, "commentType"))
            val row = holder(rv, 3)
            assertEquals("好消息", row.findViewById<TextView>(R.id.txtContent).text.toString())

            // the comment's reply thread
            row.performClick()
            val thread = shadowOf(detail).nextStartedActivity
            assertEquals(CommentDetailActivity::class.java.name, thread.component!!.className)
            val comment = Robolectric.buildActivity(CommentDetailActivity::class.java, thread).setup().get()
            TestBackend.settle()
            comment.findViewById<EditText>(R.id.inputContent).setText("顶")
            comment.findViewById<ImageButton>(R.id.imgBtnSend).performClick()
            TestBackend.settle()
            val reply = db.first("comments") { it["content"] == "顶" }!!
            // The reply links to the comment through parentId, and the thread's mList must show it
            // with layoutId 3.
            assertEquals(num(added, "id"), num(reply, "parentId"))
            assertTrue(comment.mList.any { it.content == "顶" && it.layoutId == 3 })

            // opened again, the news remembers the like, and a second tap takes it back
            val again = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
            TestBackend.settle()
            again.findViewById<ImageButton>(R.id.imgBtnLike).performClick()
            TestBackend.settle()
            assertEquals(0, num(news, "likes"))
            assertNull(db.first("likeRecords") { num(it, "sourceId") == 1102 && num(it, "source") == 0 })
        } finally {
            db.table("comments").clear()
            db.table("comments").addAll(comments)
            db.table("likeRecords").clear()
            db.table("likeRecords").addAll(likes)
            news!!["likes"] = 0.0
            news["count"] = 0.0
        }
    }

    @Test
    fun membersOnlyNewsAsksANonMemberToBecomeOne() {
        TestBackend.server
        TestBackend.signIn(4101) // not a VIP
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java)
                .putExtra("CONTENT_ID", 1104).putExtra("IS_FREE", false)
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        TestBackend.settle()
        // For a non-member, nothing is loaded into the list; only the dialog appears.
        assertTrue(detail.mList.isEmpty())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("您需要开通会员才能观看", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so that work posted by the positive button runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VipRenewalFeeActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }
}
