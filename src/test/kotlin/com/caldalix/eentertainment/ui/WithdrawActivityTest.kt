/*
 * Tests withdrawing from user 301's stored balance of 520.50. A card entered on the bank card
 * screen must come back as the bank name plus the card's last four digits. A 200 withdrawal must
 * lower the balance and appear in the record list. Amounts above the balance or below 10 must be
 * refused with a toast, and nothing is stored. open() signs in and builds the screen, and
 * enterBankCard() runs before any submit so an account is set.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WithdrawActivityTest {
    private val db get() = TestBackend.server.store
    /**
     * Looked up on every access, so each read returns the stored user row as it is at that moment.
     */
    private val user get() = db.first("users") { (it["userId"] as Number).toInt() == 301 }!!

    /**
     * Signs in as user 301, builds the screen and settles, so the balance text is filled before
     * the tests read it.
     */
    private fun open(): WithdrawActivity {
        TestBackend.signIn(301)
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        TestBackend.settle()
        return withdraw
    }

    /** Fills the bank card screen the withdraw screen opens and hands its result back. */
    private fun enterBankCard(withdraw: WithdrawActivity) {
        withdraw.findViewById<android.view.View>(R.id.constraintLayoutAccount).performClick()
        val request = shadowOf(withdraw).nextStartedActivityForResult
        val card = Robolectric.buildActivity(WithdrawBankCardInfoActivity::class.java, request.intent).setup().get()
        card.findViewById<EditText>(R.id.inputName).setText("钱包用户")
        card.findViewById<EditText>(R.id.inputBankCard).setText("6222020000005678")
        card.findViewById<EditText>(R.id.inputBank).setText("建设银行")
        card.findViewById<EditText>(R.id.inputPhone).setText("13800000301")
        card.findViewById<TextView>(R.id.btnOk).performClick()
        assertTrue(card.isFinishing)
        shadowOf(withdraw).receiveResult(request.intent, shadowOf(card).resultCode, shadowOf(card).resultIntent)
        // The account line shows the bank name and the card number's last four digits:
        // 6222020000005678 gives 5678.
        assertEquals("建设银行(5678)", withdraw.findViewById<TextView>(R.id.txtAccount).text.toString())
    }

    @Test
    fun withdrawTakesTheAmountFromTheBalanceAndShowsInTheRecords() {
        // Table sizes are saved so rows the test adds can be trimmed from the end afterwards.
        val withdraws = db.table("withdraws").size
        val logs = db.table("accountLogs").size
        try {
            val withdraw = open()
            assertEquals("余额￥520.50", withdraw.findViewById<TextView>(R.id.txtBalance).text.toString())
            enterBankCard(withdraw)
            // 200 at the 1% rate: the quoted payout 198 replaces the amount, and that is sent
            withdraw.findViewById<EditText>(R.id.inputAmount).setText("200")
            // The done action on the amount field is what triggers the fee quote described above.
            withdraw.findViewById<EditText>(R.id.inputAmount).onEditorAction(EditorInfo.IME_ACTION_DONE)
            TestBackend.settle()
            withdraw.findViewById<TextView>(R.id.btnSubmit).performClick()
            TestBackend.settle()

            assertTrue(withdraw.isFinishing)
            // 520.5 − 200 = 320.5, so the balance falls by the full 200. The row records 198 paid
            // out and a fee of 2, which is 1% of 200.
            assertEquals(320.5, (user["balance"] as Number).toDouble(), 0.001)
            val row = db.table("withdraws").last()
            assertEquals(198.0, (row["actualMoney"] as Number).toDouble(), 0.001)
            assertEquals(2.0, (row["handlingFee"] as Number).toDouble(), 0.001)
            assertEquals("6222020000005678", row["bankCard"])

            val records = Robolectric.buildActivity(WithdrawRecordListActivity::class.java).setup().get()
            TestBackend.settle()
            // The record list must hold exactly two entries with these two states in this order,
            // so the store starts with one existing record for this user.
            assertEquals(listOf("审核中", "已通过"), records.mList.map { it.state })
        } finally {
            // Restores the literal 520.5 that the screen showed on opening.
            user["balance"] = 520.5
            while (db.table("withdraws").size > withdraws) db.table("withdraws").removeAt(db.table("withdraws").size - 1)
            while (db.table("accountLogs").size > logs) db.table("accountLogs").removeAt(db.table("accountLogs").size - 1)
        }
    }

    @Test
    fun anAmountOverTheBalanceOrUnderTheMinimumIsNotSent() {
        val withdraws = db.table("withdraws").size
        val withdraw = open()
        enterBankCard(withdraw)
        withdraw.findViewById<EditText>(R.id.inputAmount).setText("600")
        withdraw.findViewById<TextView>(R.id.btnSubmit).performClick()
        // 600 is above the 520.50 balance, so the balance toast appears. 5 is below 10, so the
        // minimum toast appears.
        assertEquals("输入金额不能超过钱包余额", ShadowToast.getTextOfLatestToast())
        withdraw.findViewById<EditText>(R.id.inputAmount).setText("5")
        withdraw.findViewById<TextView>(R.id.btnSubmit).performClick()
        assertEquals("每次提现金额不得少于10元", ShadowToast.getTextOfLatestToast())
        // Settling before the checks lets any request the taps did send reach the store. An
        // unchanged table and balance therefore show that none was sent.
        TestBackend.settle()
        assertEquals(withdraws, db.table("withdraws").size)
        assertEquals(520.5, (user["balance"] as Number).toDouble(), 0.001)
    }
}
