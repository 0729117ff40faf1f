/*
 * Tests profile editing for user 103, starting from a fixed PersonalInfo. The first test opens the
 * personal info editor from settings through the recorded start-for-result intent, edits the name
 * and synopsis, saves, and checks the user row and that the editor finishes. The second test saves
 * without choosing a date or picture. It checks that birthDate and backgroundUrl in the store are
 * unchanged and that the result intent returns the profile's backgroundUrl as it was passed in.
 * Each test copies the user row into a HashMap first and restores it in finally.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.widget.EditText
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.data.PersonalInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so this object starts fresh in each
     * test. The second test sets its backgroundUrl.
     */
    private val profile = PersonalInfo("小蘑菇", PersonalInfo.Companion.Gender.FEMALE, "2001-11-11", "", "", false, false,
            "13800000103", 0, 0, false, PersonalInfo.Companion.Role.ORDINARY, "", "", 0)

    @Test
    fun editingTheProfileFromSettingsSavesItOnTheBackend() {
        val user = TestBackend.server.store.first("users") { (it["userId"] as Number).toInt() == 103 }!!
        val saved = HashMap(user)
        TestBackend.signIn(103)
        // as PersonalCenterFragment opens settings
        val setting = Robolectric.buildActivity(SettingActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java).putExtra("PERSONAL_INFO", profile)).setup().get()
        try {
            setting.findViewById<android.view.View>(R.id.constraintLayoutPersonalInfo).performClick()
            // nextStartedActivityForResult gives the intent that settings started for a result.
            // The editor is built from it, so it gets the same PERSONAL_INFO extra.
            val open = shadowOf(setting).nextStartedActivityForResult
            val edit = Robolectric.buildActivity(PersonalInfoActivity::class.java, open.intent).setup().get()
            edit.findViewById<EditText>(R.id.inputName).setText("蘑菇酱")
            edit.findViewById<EditText>(R.id.inputPersonalInfo).setText("今天也在打榜")
            edit.findViewById<android.view.View>(R.id.btnAdd).performClick()
            TestBackend.settle()

            assertEquals("蘑菇酱", user["nickName"])
            assertEquals("今天也在打榜", user["synopsis"])
            assertTrue(edit.isFinishing)
        } finally {
            user.clear()
            // Clearing and then using putAll leaves exactly the saved keys, which drops any key
            // the save added.
            user.putAll(saved)
        }
    }

    @Test
    fun savingTheProfileWithoutPickingADateOrPictureKeepsTheBirthdayAndBackground() {
        val user = TestBackend.server.store.first("users") { (it["userId"] as Number).toInt() == 103 }!!
        val saved = HashMap(user)
        TestBackend.signIn(103)
        // The store and the profile are given different forms of the background path. After
        // saving, each side must still hold its own form.
        user["backgroundUrl"] = "@art/303050/bg-103.png"
        profile.backgroundUrl = "http://127.0.0.1/art/303050/bg-103.png"
        val edit = Robolectric.buildActivity(PersonalInfoActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity::class.java).putExtra("PERSONAL_INFO", profile)).setup().get()
        try {
            edit.findViewById<android.view.View>(R.id.btnAdd).performClick()
            TestBackend.settle()
            assertEquals("2001-11-11", user["birthDate"])
            assertEquals("@art/303050/bg-103.png", user["backgroundUrl"])
            // The returned PersonalInfo is read from the parcelable extra under the same key it
            // was passed in with.
            assertEquals(profile.backgroundUrl, shadowOf(edit).resultIntent.getParcelableExtra<PersonalInfo>("PERSONAL_INFO").backgroundUrl)
        } finally {
            user.clear()
            user.putAll(saved)
        }
    }
}
