/*
 * Tests one-to-one chat between accounts 401 and 404, using the in-process MimcStore as the record
 * of messages. The first test sends a text and an album picture and checks both rows and the
 * bizTypes of the store's last two messages. It then reopens the chat and expects every stored
 * message to appear as history. The second test logs 404 in and sends a message to 401. Opening
 * the chat as 401 must then mark the newest message from 404 with msgExtra "1".
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.layOut
import com.caldalix.eentertainment.mimc.common.UserManager
import com.xiaomi.mimc.MimcStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class SingleChatActivityTest {

    /** Opens the chat with 404 as the member list and the inbox do. */
    private fun openChat(): SingleChatActivity {
        // The intent names the component by package and class and carries the friend id, the
        // nickname and an empty avatar.
        val intent = Intent(Intent.ACTION_VIEW).setClassName("com.caldalix.eentertainment", SingleChatActivity::class.java.name)
                .putExtra("FRIEND_ID", 404).putExtra("FRIEND_NICKNAME", "追星少女").putExtra("FRIEND_AVATAR", "")
        val chat = Robolectric.buildActivity(SingleChatActivity::class.java, intent).setup().get()
        TestBackend.settle()
        return chat
    }

    /**
     * Lays out the list on every call, so rows added since the previous call exist as child views.
     */
    private fun rows(chat: Activity) = chat.findViewById<RecyclerView>(R.id.recyclerView).also { layOut(it) }

    @Test
    fun sentTextAndPictureShowAndComeBackAsHistory() {
        TestBackend.server
        TestBackend.signIn(401)
        val chat = openChat()
        assertEquals("追星少女", chat.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())

        chat.findViewById<EditText>(R.id.input1).setText("晚上好")
        chat.findViewById<View>(R.id.btn1).performClick()
        TestBackend.settle()
        // An empty input after sending shows that the text was taken and the field cleared.
        assertEquals("", chat.findViewById<EditText>(R.id.input1).text.toString())
        assertEquals("晚上好", rows(chat).getChildAt(0).findViewById<TextView>(R.id.txtContent).text.toString())
        // my nickname from mine/getUserInfo goes with the message
        assertEquals("聊天小白", rows(chat).getChildAt(0).findViewById<TextView>(R.id.txtName).text.toString())

        // a picture from the album is uploaded and sent as its URL
        val picture = File(chat.cacheDir, "album.png")
        // Writes a real 40×30 PNG into the cache so that the picked Uri points at a readable file.
        FileOutputStream(picture).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        chat.findViewById<View>(R.id.imgBtnSendImg).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // receiveResult delivers the picker result as if the album had returned the file's Uri.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        TestBackend.settle()
        // Settled twice so that work started by the first round of replies also completes.
        TestBackend.settle()

        // Reads every message from 401 to 404 across the whole time range.
        val sent = MimcStore.getInstance().p2pMessages("401", "404", 0, Long.MAX_VALUE)
        assertEquals(listOf("TEXT", "PIC_FILE"), sent.takeLast(2).map { it.bizType })
        assertEquals(View.VISIBLE, rows(chat).getChildAt(1).findViewById<View>(R.id.imgContent).visibility)

        // opened again, the chat shows both as history
        val again = openChat()
        val history = rows(again)
        // The history count must equal every message stored between the two accounts, not only the
        // two sent in this test.
        assertEquals(sent.size, history.adapter!!.itemCount)
        // The text sits second from last, just before the picture.
        assertEquals("晚上好", history.getChildAt(sent.size - 2).findViewById<TextView>(R.id.txtContent).text.toString())
    }

    @Test
    fun openingTheChatMarksTheFriendsNewestMessageRead() {
        TestBackend.server
        // 404 is logged in and settled first, so the message below goes out from 404 before 401
        // signs in.
        UserManager.getInstance().newUser("404")!!.login()
        TestBackend.settle()
        UserManager.getInstance().sendMsg("401", "在吗".toByteArray(), "TEXT", "追星少女", "", "聊天小白", "")
        TestBackend.signIn(401)
        openChat()
        val newest = MimcStore.getInstance().p2pMessages("404", "401", 0, Long.MAX_VALUE).last { it.fromAccount == "404" }
        assertEquals("1", newest.msgExtra)
    }
}
