/*
 * Signs in as user 102, opens the main activity, taps the fifth bottom-bar item and reads the
 * personal center fragment's root view. The name and the fan and follow counts must match the
 * backend's data for that user. The webmaster card must be visible, and the please-login text must
 * be INVISIBLE rather than GONE.
 */
package com.caldalix.eentertainment.ui

import android.view.View
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.chaychan.library.BottomBarLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonalCenterFragmentTest {

    @Test
    fun signedInWebmasterSeesNameCountsAndWebmasterCardOnOpen() {
        TestBackend.server
        TestBackend.signIn(102)
        val main = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        TestBackend.settle()
        // getChildAt(4) is the fifth tab, counting from zero. The fragment is then found by type
        // in the fragment manager.
        main.findViewById<BottomBarLayout>(R.id.bnv1).getChildAt(4).performClick()
        TestBackend.settle()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<PersonalCenterFragment>().single().mView

        assertEquals("星光站长", mine.findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals("粉丝：2", mine.findViewById<TextView>(R.id.txtFans).text.toString())
        assertEquals("关注：1", mine.findViewById<TextView>(R.id.txtFollow).text.toString())
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.cardViewWebmaster).visibility)
        assertEquals(View.INVISIBLE, mine.findViewById<View>(R.id.txtPleaseLogin).visibility)
    }
}
