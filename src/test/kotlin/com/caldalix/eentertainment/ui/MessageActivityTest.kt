/*
 * Sends a text message from user 402 to 401 through UserManager, signs in as 401 and opens the
 * inbox from the personal-center tab's letter icon. It checks that the notification list holds ids
 * 1, 2 and 3 and that the conversation list shows the message under the sender's name. It then
 * opens notification 1 and checks that it is marked read both in the store (status 0) and in the
 * fragment's list. The finally block sets the stored status back to 1.0 so the notification is
 * unread again for later tests.
 */
package com.caldalix.eentertainment.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.layOut
import com.caldalix.eentertainment.mimc.common.UserManager
import com.chaychan.library.BottomBarLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {

    @Test
    fun inboxListsNotificationsAndConversationsAndOpeningOneMarksItRead() {
        val store = TestBackend.server.store
        // 星辰站长 (402) writes to 401 from another device
        val mimc = UserManager.getInstance()
        // newUser returns a nullable user; !! makes a missing user fail here rather than at the
        // send.
        mimc.newUser("402")!!.login()
        TestBackend.settle()
        mimc.sendMsg("401", "周末见".toByteArray(), "TEXT", "星辰站长", "", "聊天小白", "")
        // Signing in as 401 only after the send means the message already waits when the inbox
        // loads.
        TestBackend.signIn(401)
        try {
            val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
            TestBackend.settle()
            main.findViewById<BottomBarLayout>(R.id.bnv1).getChildAt(4).performClick()
            // single() asserts that exactly one PersonalCenterFragment exists after switching to
            // the fifth tab.
            main.supportFragmentManager.fragments.filterIsInstance<PersonalCenterFragment>().single()
                    .mView.findViewById<View>(R.id.imgLetter).performClick()
            val inbox = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            TestBackend.settle()

            val fragments = inbox.supportFragmentManager.fragments
            val notifications = fragments.filterIsInstance<NotificationListFragment>().single()
            assertEquals(listOf(1, 2, 3), notifications.mList.map { it.id })
            val chats = fragments.filterIsInstance<MessageListFragment>().single().mList
            assertEquals("周末见", chats.first { it.name == "星辰站长" }.content)

            // opening the unread notification 1 marks it read, in the store and in the list
            val list = notifications.mView.findViewById<RecyclerView>(R.id.recyclerView1)
            layOut(list)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.constraintLayout).performClick()
            // Building the detail activity and settling lets the request that marks the
            // notification read reach the store before the checks.
            Robolectric.buildActivity(NotificationDetailActivity::class.java, shadowOf(inbox).nextStartedActivity).setup()
            TestBackend.settle()
            assertEquals(0, (store.first("notifications") { (it["id"] as Number).toInt() == 1 }!!["status"] as Number).toInt())
            assertEquals(false, notifications.mList[0].isNew)
        } finally {
            store.first("notifications") { (it["id"] as Number).toInt() == 1 }!!["status"] = 1.0
        }
    }
}
