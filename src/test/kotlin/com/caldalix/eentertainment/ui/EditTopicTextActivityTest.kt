/*
 * Tests the text-topic editor. One test picks a star in SelectTopicStarListActivity, returns it
 * through the activity result and posts the topic. The other checks that Send is refused with a
 * toast when no star is linked or when no text is typed. The picker is built from the exact Intent
 * the editor started, and its result is handed back with receiveResult. That lets both activities
 * run in one test without a real task stack.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.ui.common.view.TopicEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import stub.backend.Store.num

@RunWith(RobolectricTestRunner::class)
class EditTopicTextActivityTest {
    @Test
    fun postATextTopicTaggedWithAPickedStar() {
        val db = TestBackend.server.store
        // The snapshot is restored in finally, so the posted topic does not remain for other
        // tests.
        val before = ArrayList(db.table("topics"))
        try {
            TestBackend.signIn(4101)
            // as the main shell's "post text" opens it
            val intent = Intent(RuntimeEnvironment.getApplication(), EditTopicTextActivity::class.java)
                    .putExtra("STAR_ID", 0).putExtra("POST_ENTRY", 0).putExtra("RELATED_TYPE", 1)
            val edit = Robolectric.buildActivity(EditTopicTextActivity::class.java, intent).setup().get()
            edit.findViewById<Button>(R.id.btnSelect).performClick()
            val pick = shadowOf(edit).nextStartedActivityForResult
            assertEquals(SelectTopicStarListActivity::class.java.name, pick.intent.component!!.className)

            val picker = Robolectric.buildActivity(SelectTopicStarListActivity::class.java, pick.intent).setup().get()
            // Settling lets the picker load its list from the backend before mList is read.
            TestBackend.settle()
            // header "followed", the followed star, header "not followed", the others
            assertEquals("星河", picker.mList[1].title)
            assertTrue(picker.mList.drop(3).any { it.title == "晨光" })
            val rv = picker.findViewById<RecyclerView>(R.id.recyclerView1)
            // The 20000-pixel height lays out enough rows that position 1 has a view holder to
            // click.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 20000)
            rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            picker.findViewById<Button>(R.id.btnOk).performClick()
            val result = shadowOf(picker)
            assertEquals(Activity.RESULT_OK, result.resultCode)
            // The picker's recorded result code and Intent are replayed into the editor, which
            // then shows the picked star as a hashtag in txtStars.
            shadowOf(edit).receiveResult(pick.intent, result.resultCode, result.resultIntent)
            assertEquals("#星河#", edit.findViewById<TextView>(R.id.txtStars).text.toString())

            val input = edit.findViewById<TopicEditText>(R.id.inputContent)
            input.append("新歌循环中")
            edit.findViewById<TextView>(R.id.txtSend).performClick()
            TestBackend.settle()
            val posted = db.table("topics").last()
            assertEquals(4101, num(posted, "userId"))
            // The stored content equals the whole input text, and the next check shows that the
            // text holds the star hashtag as well as what was appended.
            assertEquals(input.text.toString(), posted["content"])
            assertTrue(posted["content"].toString().contains("#星河#"))
            @Suppress("UNCHECKED_CAST")
            val tags = posted["starOrTrinne"] as List<Map<String, Any>>
            // The tag list holds exactly one entry, the id 9101 of the picked star.
            assertEquals(listOf(9101), tags.map { num(it, "starOrTrinneId") })
            assertTrue(edit.isFinishing)
        } finally {
            db.table("topics").clear()
            db.table("topics").addAll(before)
        }
    }

    @Test
    fun sendIsRefusedWithoutAStarOrWithoutText() {
        val db = TestBackend.server.store
        // Only the size is kept because this test must post nothing; the final assertion compares
        // against it.
        val count = db.table("topics").size
        TestBackend.signIn(4101)
        val app = RuntimeEnvironment.getApplication()
        val bare = Robolectric.buildActivity(EditTopicTextActivity::class.java,
                Intent(app, EditTopicTextActivity::class.java).putExtra("STAR_ID", 0).putExtra("POST_ENTRY", 0)
                        .putExtra("RELATED_TYPE", 1)).setup().get()
        bare.findViewById<TopicEditText>(R.id.inputContent).append("没有关联")
        bare.findViewById<TextView>(R.id.txtSend).performClick()
        // Text with no linked star is refused with a toast asking for a star.
        assertEquals("选择关联明星", ShadowToast.getTextOfLatestToast())

        // a star page opens it with its star already picked; the text is still needed
        val star = SelectTopicStar(2, 9101, "星河", true, "")
        // MAIN_STAR supplies the star here, so only the empty text can cause the refusal.
        val fromStar = Robolectric.buildActivity(EditTopicTextActivity::class.java,
                Intent(app, EditTopicTextActivity::class.java).putExtra("MAIN_STAR", star).putExtra("RELATED_TYPE", 1))
                .setup().get()
        fromStar.findViewById<TextView>(R.id.txtSend).performClick()
        assertEquals("输入文字", ShadowToast.getTextOfLatestToast())
        // Settling flushes any pending backend work, so a stray post would show up in the size
        // check.
        TestBackend.settle()
        assertEquals(count, db.table("topics").size)
        // Neither editor may close after a refused send.
        assertFalse(bare.isFinishing || fromStar.isFinishing)
    }
}
