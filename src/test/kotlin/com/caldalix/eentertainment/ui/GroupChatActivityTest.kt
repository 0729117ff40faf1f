/*
 * Tests group chat across the backend store and the MIMC store. Opening a chat joins the signed-in
 * user to the MIMC topic, and sent messages land in that topic and come back as history. The
 * settings screen offers rename and announcement only to the group owner. Group rows come from the
 * chatGroups table and supply the topic id and name the chat is opened with. Each test restores
 * what it changed in a finally block, either leaving the topic or renaming it back.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.layOut
import com.caldalix.eentertainment.mimc.common.UserManager
import com.xiaomi.mimc.MimcStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GroupChatActivityTest {
    /**
     * Tests read membership, messages, names and bulletins straight from this MIMC store rather
     * than through the UI.
     */
    private val mimc = MimcStore.getInstance()

    /**
     * Looks up a chatGroups row by id; the !! makes a missing row fail the test at once.
     */
    private fun group(id: Int) = TestBackend.server.store.first("chatGroups") { (it["id"] as Number).toInt() == id }!!

    /** Opens a group chat as the inbox and the fan-group lists do. */
    private fun openGroup(row: Map<String, Any>): GroupChatActivity {
        // GROUP_ID is taken from the row's topicId as a Long, so the chat is keyed by the MIMC
        // topic and not by the row id.
        val intent = Intent(Intent.ACTION_VIEW).setClassName("com.caldalix.eentertainment", GroupChatActivity::class.java.name)
                .putExtra("GROUP_ID", (row["topicId"] as Number).toLong()).putExtra("GROUP_NAME", row["topicName"] as String)
        val chat = Robolectric.buildActivity(GroupChatActivity::class.java, intent).setup().get()
        TestBackend.settle()
        return chat
    }

    /**
     * layOut is applied so the RecyclerView has child views for getChildAt to return.
     */
    private fun rows(chat: Activity) = chat.findViewById<RecyclerView>(R.id.recyclerView).also { layOut(it) }

    @Test
    fun aFanJoinsSendsAndSeesTheMessageAsHistory() {
        TestBackend.server
        TestBackend.signIn(404)
        val row = group(1)
        val topicId = (row["topicId"] as Number).toLong()
        try {
            val chat = openGroup(row)
            // Opening the chat alone makes user 404 a member of the topic.
            assertTrue(mimc.getTopic(topicId).members.contains("404"))

            chat.findViewById<EditText>(R.id.input1).setText("大家好")
            chat.findViewById<View>(R.id.btn1).performClick()
            TestBackend.settle()
            assertEquals("大家好", rows(chat).getChildAt(0).findViewById<TextView>(R.id.txtContent).text.toString())
            // Exactly one message from account 404, so the single send was not duplicated.
            assertEquals(1, mimc.topicMessages(topicId, 0, Long.MAX_VALUE).count { it.fromAccount == "404" })

            // The main looper advances one second so delayed main-thread work runs before the chat
            // is reopened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val again = openGroup(row)
            val history = rows(again)
            // The reopened chat shows every message the topic holds, so history is loaded from
            // MIMC.
            assertEquals(mimc.topicMessages(topicId, 0, Long.MAX_VALUE).size, history.adapter!!.itemCount)
            // The newest row is the message just sent, so its name field must show the sender's
            // display name.
            assertEquals("追星少女", history.getChildAt(history.adapter!!.itemCount - 1).findViewById<TextView>(R.id.txtName).text.toString())
        } finally {
            mimc.leaveTopic(topicId, "404")
        }
    }

    @Test
    fun aFanAlreadyOnlineJoinsOnOpening() {
        TestBackend.signIn(401)
        val row = group(2)
        val topicId = (row["topicId"] as Number).toLong()
        // User 401 logs in to MIMC before the chat opens, which covers joining when the user is
        // already online.
        UserManager.getInstance().newUser("401")!!.login()
        TestBackend.settle()
        try {
            openGroup(row)
            assertTrue(mimc.getTopic(topicId).members.contains("401"))
        } finally {
            mimc.leaveTopic(topicId, "401")
        }
    }

    @Test
    fun onlyTheOwnerRenamesAndPostsTheAnnouncement() {
        TestBackend.server
        val row = group(2)
        val topicId = (row["topicId"] as Number).toLong()
        try {
            // a member sees no edit arrows and may only quit
            TestBackend.signIn(404)
            var chat = openGroup(row)
            shadowOf(chat).clickMenuItem(R.id.action)
            var setting = Robolectric.buildActivity(GroupChatSettingActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
            TestBackend.settle()
            // Group 2 has two members, shown as plain text in the settings screen.
            assertEquals("2", setting.findViewById<TextView>(R.id.txtMember).text.toString())
            assertEquals("退出该群聊", setting.findViewById<Button>(R.id.btnAdd).text.toString())
            assertEquals(View.GONE, setting.findViewById<View>(R.id.imgArrowGroupName).visibility)

            // the owner renames it (backend) and sets the announcement (MIMC)
            TestBackend.signIn(402)
            chat = openGroup(row)
            shadowOf(chat).clickMenuItem(R.id.action)
            setting = Robolectric.buildActivity(GroupChatSettingActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
            TestBackend.settle()
            assertEquals("解散该群聊", setting.findViewById<Button>(R.id.btnAdd).text.toString())

            setting.findViewById<View>(R.id.constraintLayoutGroupName).performClick()
            // Idling runs the queued fragment transaction, so the dialog can be found by its tag.
            shadowOf(Looper.getMainLooper()).idle()
            var dialog = setting.supportFragmentManager.findFragmentByTag("EDIT_GROUP_NAME_DIALOG_TAG") as EditGroupNameDialog
            dialog.view!!.findViewById<EditText>(R.id.inputName).setText("星辰新应援站")
            dialog.view!!.findViewById<View>(R.id.btnOK).performClick()
            TestBackend.settle()
            // One rename must show in settings, in the chat's toolbar and in the MIMC topic name.
            assertEquals("星辰新应援站", setting.findViewById<TextView>(R.id.txtGroupName).text.toString())
            assertEquals("星辰新应援站", chat.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
            assertEquals("星辰新应援站", mimc.getTopic(topicId).topicName)

            setting.findViewById<View>(R.id.constraintLayoutAnnouncement).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val notice = setting.supportFragmentManager.findFragmentByTag("EDIT_GROUP_ANNOUNCEMENT_DIALOG_TAG") as EditGroupAnnouncementDialog
            notice.view!!.findViewById<EditText>(R.id.inputName).setText("周六见")
            notice.view!!.findViewById<View>(R.id.btnOk).performClick()
            TestBackend.settle()
            assertEquals("周六见", setting.findViewById<TextView>(R.id.txtAnnouncement).text.toString())
            // The announcement is stored as the MIMC topic's bulletin.
            assertEquals("周六见", mimc.getTopic(topicId).bulletin)
        } finally {
            // Both the MIMC topic name and the backend row's topicName are set back; the row is
            // the map held by the store, so assigning to it changes the stored data.
            mimc.renameTopic(topicId, "星辰应援站")
            row["topicName"] = "星辰应援站"
        }
    }

    @Test
    fun theAnnouncementDialogRebuiltAfterARotationClosesOnOk() {
        TestBackend.server
        TestBackend.signIn(402)
        val chat = openGroup(group(2))
        shadowOf(chat).clickMenuItem(R.id.action)
        val controller = Robolectric.buildActivity(GroupChatSettingActivity::class.java, shadowOf(chat).nextStartedActivity).setup()
        TestBackend.settle()
        controller.get().findViewById<View>(R.id.constraintLayoutAnnouncement).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys and rebuilds the activity as a rotation would, and the fragment
        // manager restores the dialog under the same tag.
        val setting = controller.recreate().get()
        TestBackend.settle()
        val notice = setting.supportFragmentManager.findFragmentByTag("EDIT_GROUP_ANNOUNCEMENT_DIALOG_TAG") as EditGroupAnnouncementDialog
        notice.view!!.findViewById<EditText>(R.id.inputName).setText("周六见")
        notice.view!!.findViewById<View>(R.id.btnOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Null here means OK dismissed the dialog that was rebuilt after recreation.
        assertEquals(null, setting.supportFragmentManager.findFragmentByTag("EDIT_GROUP_ANNOUNCEMENT_DIALOG_TAG"))
    }
}
