/*
 * Tests sign-in by SMS code through LoginByCodeActivity, refusal of a wrong code, and a QQ sign-in
 * whose unknown identity first goes through BindCellphoneActivity. Codes are read back from the
 * sms_codes table. Success is judged by PK_USER_ID in the default shared preferences, which reads
 * 0 when no one is signed in. Each started screen is built from the Intent the login screen
 * launched, and the bind result is replayed into it with receiveResult.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.ImageView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * A getter, so each use reads the current store rather than a value captured when the test
     * object was built.
     */
    private val db get() = TestBackend.server.store

    /**
     * Reads the user id the app saved on sign-in, with 0 as the default when none is stored.
     */
    private fun signedInUser() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .getInt("PK_USER_ID", 0)

    private fun startLogin(): LoginActivity {
        TestBackend.server
        // Signing in as 0 leaves no user from an earlier test, so each test starts signed out.
        TestBackend.signIn(0)
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /** The code the stand-in made for that phone (the SMS a person would read). */
    private fun smsCode(phone: String, type: Int) = db.first("sms_codes") {
        // The type picks the code's purpose: these tests use 1 for login by code and 3 for binding
        // a phone.
        it["telenumber"] == phone && (it["type"] as Number).toInt() == type
    }!!["code"] as String

    @Test
    fun signInBySmsCode() {
        val login = startLogin()
        login.findViewById<ImageView>(R.id.imgPhone).performClick()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(LoginByCodeActivity::class.java.name, next.component!!.className)
        val byCode = Robolectric.buildActivity(LoginByCodeActivity::class.java, next).setup().get()

        byCode.findViewById<EditText>(R.id.inputPhone).setText("13800000103")
        byCode.findViewById<android.view.View>(R.id.btnSend).performClick()
        TestBackend.settle()
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast())

        // The issued type-1 code for that phone is entered, so the submit must succeed.
        byCode.findViewById<EditText>(R.id.inputCode).setText(smsCode("13800000103", 1))
        byCode.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        TestBackend.settle()
        assertEquals(103, signedInUser())
        assertTrue(byCode.isFinishing)
        // Both the code screen and the login screen finish after a successful code login.
        assertTrue(login.isFinishing)
    }

    @Test
    fun aWrongCodeIsRefusedAndAnUnknownQqIdentityBindsAPhoneFirst() {
        val login = startLogin()
        login.findViewById<ImageView>(R.id.imgPhone).performClick()
        val byCode = Robolectric.buildActivity(LoginByCodeActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        byCode.findViewById<EditText>(R.id.inputPhone).setText("13800000103")
        byCode.findViewById<android.view.View>(R.id.btnSend).performClick()
        TestBackend.settle()
        val code = smsCode("13800000103", 1)
        // Chooses a six-digit string that is certain to differ from the issued code.
        byCode.findViewById<EditText>(R.id.inputCode).setText(if (code == "000000") "000001" else "000000")
        byCode.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        TestBackend.settle()
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // Still 0, because a refused code signs no one in.
        assertEquals(0, signedInUser())

        // QQ: this device's identity is new, so the bind screen comes first
        val users = db.table("users").size
        try {
            login.findViewById<ImageView>(R.id.imgQQ).performClick()
            TestBackend.settle()
            // The QQ tap starts the bind screen for a result instead of signing in directly.
            val bindIntent = shadowOf(login).nextStartedActivityForResult
            assertEquals(BindCellphoneActivity::class.java.name, bindIntent.intent.component!!.className)
            val bind = Robolectric.buildActivity(BindCellphoneActivity::class.java, bindIntent.intent).setup().get()
            bind.findViewById<EditText>(R.id.inputPhone).setText("13900000999")
            bind.findViewById<android.view.View>(R.id.btnSend).performClick()
            TestBackend.settle()
            // Binding uses the type-3 code sent to the new phone.
            bind.findViewById<EditText>(R.id.inputCode).setText(smsCode("13900000999", 3))
            bind.findViewById<android.view.View>(R.id.btnSubmit).performClick()
            TestBackend.settle()
            val result = shadowOf(bind)
            assertEquals(Activity.RESULT_OK, result.resultCode)
            assertTrue(bind.isFinishing)

            // The bind result is replayed into the login screen, which then creates and signs in
            // the user.
            shadowOf(login).receiveResult(bindIntent.intent, result.resultCode, result.resultIntent)
            TestBackend.settle()
            val made = db.first("users") { it["telenumber"] == "13900000999" }
            assertNotNull(made)
            // The created user gets a nickname starting with the QQ prefix and becomes the
            // signed-in user.
            assertTrue((made!!["nickName"] as String).startsWith("QQ用户"))
            assertEquals((made["userId"] as Number).toInt(), signedInUser())
            assertTrue(login.isFinishing)
        } finally {
            // Users are trimmed back to their earlier count, which relies on the new user having
            // been appended last; then every SMS code not marked fixed is deleted.
            while (db.table("users").size > users) db.table("users").removeAt(db.table("users").size - 1)
            db.table("sms_codes").removeIf { it["fixed"] != true }
        }
    }
}
