/*
 * Opens the detail page of topic 1 as user 4102 by passing a Topic object in the intent. It checks
 * the comment list, the refusal of an empty comment, a like, and a posted comment against the
 * shared store. The comment and like tables are copied first and refilled in finally, and the
 * topic's count is reset, so the store ends as it began.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.holder
import com.caldalix.eentertainment.data.RelatedStar
import com.caldalix.eentertainment.data.Topic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stub.backend.Store.num

@RunWith(RobolectricTestRunner::class)
class TopicDetailActivityTest {
    @Test
    fun topicDetailShowsCommentsAndTakesALikeAndAComment() {
        val db = TestBackend.server.store
        val topic = db.first("topics") { num(it, "id") == 1 }!!
        // ArrayList copies the current rows so finally can clear the table and refill it. A plain
        // reference would change along with the table.
        val comments = ArrayList(db.table("comments"))
        val likes = ArrayList(db.table("likeRecords"))
        try {
            TestBackend.signIn(4102)
            // as a topic list row opens it
            val main = Topic(1, "", "话题达人", 1, "2026-12-12 10:00:00", "#星河# 新专辑太好听了", emptyList(),
                    true, 1, false, 2, true, 4102, listOf(RelatedStar(9101, "星河", true)), 0)
            val intent = Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity::class.java)
                    .putExtra("MAIN_TOPIC", main)
            val detail = Robolectric.buildActivity(TopicDetailActivity::class.java, intent).setup().get()
            TestBackend.settle()
            val rv = detail.findViewById<RecyclerView>(R.id.recyclerView1)
            // Row 2 must already show an existing comment's text, so the comments are loaded
            // during setup and settle.
            assertEquals("同感", holder(rv, 2).findViewById<TextView>(R.id.txtContent).text.toString())

            // an empty comment is refused before anything is sent
            detail.findViewById<ImageButton>(R.id.imgBtnSend).performClick()
            assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
            assertEquals(comments.size, db.table("comments").size)

            // Row 0 holds the topic's own like control. A like must raise the stored count from 2
            // to 3, add a likeRecords row with sourceId 1, source 1 and this user, and update the
            // shown number.
            holder(rv, 0).findViewById<View>(R.id.txtLike).performClick()
            TestBackend.settle()
            assertEquals(3, num(topic, "count"))
            assertNotNull(db.first("likeRecords") { num(it, "sourceId") == 1 && num(it, "source") == 1 && num(it, "userId") == 4102 })
            assertEquals("3", holder(rv, 0).findViewById<TextView>(R.id.textLike).text.toString())

            detail.findViewById<EditText>(R.id.inputContent).setText("谢谢支持")
            detail.findViewById<ImageButton>(R.id.imgBtnSend).performClick()
            TestBackend.settle()
            val added = db.first("comments") { it["content"] == "谢谢支持" }!!
            // The new comment row must point at content 1 with commentType 2 and user 4102. The
            // page's mList must also contain it.
            assertEquals(listOf(1, 2, 4102), listOf(num(added, "contentId"), num(added, "commentType"), num(added, "userId")))
            assertTrue(detail.mList.any { it.content == "谢谢支持" })
        } finally {
            db.table("comments").clear()
            db.table("comments").addAll(comments)
            db.table("likeRecords").clear()
            db.table("likeRecords").addAll(likes)
            // Puts count back to 2.0, its value before the like, stored as a Double like the
            // store's other numbers.
            topic["count"] = 2.0
        }
    }
}
