/*
 * Exercises the address book of user 1201 against the stub store. The cases mark a default, add an
 * address whose area comes from the map picker, delete after confirmation, edit another row into
 * the default, and try a save the backend refuses. Each case runs inside asUser1201, which
 * snapshots that user's address rows, signs in, and afterwards swaps the rows back so cases do not
 * leak changes into one another. Activities started for a result are driven by hand: the captured
 * intent builds the child, and its resultCode and resultIntent are fed back through receiveResult.
 */
package com.caldalix.eentertainment.ui

import android.Manifest
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.frames
import com.caldalix.eentertainment.TestBackend.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ManageAddressActivityTest {
    private val store = TestBackend.server.store
    /**
     * A lambda rather than a list, so every call filters the current rows again; ids go through
     * Number.toInt(), which also accepts stored doubles such as 1201.0.
     */
    private val mine = { store.where("addresses") { (it["userId"] as Number).toInt() == 1201 } }

    /** Runs a case signed in as user 1201 and puts that user's addresses back afterwards. */
    private fun asUser1201(case: () -> Unit) {
        // Each row is copied into a new LinkedHashMap because the case mutates the live maps in
        // place; keeping the same references would restore the changed values.
        val saved = mine().map { LinkedHashMap(it) }
        TestBackend.signIn(1201)
        try {
            case()
        } finally {
            // Removing by userId before adding the copies also drops rows the case inserted, such
            // as the new address, so user 1201 ends with exactly the saved rows.
            store.table("addresses").removeIf { (it["userId"] as Number).toInt() == 1201 }
            store.table("addresses").addAll(saved)
        }
    }

    @Test
    fun addressBookSetsDefaultAddsAndDeletes() = asUser1201 {
        val book = Robolectric.buildActivity(ManageAddressActivity::class.java).setup().get()
        TestBackend.settle()
        frames()
        val rows = book.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, rows.adapter!!.itemCount)
        val li = row(rows, R.id.txtName, "李四")

        // the second address becomes the default
        li.findViewById<View>(R.id.imgBtnChecked).performClick()
        TestBackend.settle()
        // The assertion fails if the earlier default kept its isDefault flag, since the expected
        // list holds id 602 alone.
        assertEquals(listOf(602), mine().filter { (it["isDefault"] as Number).toInt() == 1 }.map { (it["id"] as Number).toInt() })

        // a new address, its area picked on the map: the map is moved, a place of the list is chosen
        book.findViewById<View>(R.id.btnAdd).performClick()
        val add = Robolectric.buildActivity(NewAddressActivity::class.java, shadowOf(book).nextStartedActivity)
                .setup().get()
        add.findViewById<EditText>(R.id.inputName).setText("王五")
        add.findViewById<EditText>(R.id.inputPhone).setText("13700000000")
        add.findViewById<EditText>(R.id.inputDetail).setText("中关村大街1号")
        // The coarse location permission is granted on the application before the map button is
        // tapped, and the started picker is taken from nextStartedActivityForResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        add.findViewById<View>(R.id.imgBtnMap).performClick()
        val pick = shadowOf(add).nextStartedActivityForResult
        assertEquals(ConfirmShippingAddressActivity::class.java.name, pick.intent.component!!.className)
        val map = Robolectric.buildActivity(ConfirmShippingAddressActivity::class.java, pick.intent).setup().get()
        TestBackend.settle()
        // The camera move is settled before a row is searched for, so the place list reflects the
        // new position.
        map.findViewById<MapView>(R.id.mapView).map.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(39.9668, 116.2956)))
        TestBackend.settle()
        row(map.findViewById(R.id.recyclerView), R.id.txtTitle, "知春里小区").performClick()
        TestBackend.settle()
        shadowOf(map).clickMenuItem(R.id.action)
        // The picker's result is handed back manually through receiveResult, with the code and
        // intent the map activity set when its menu action was clicked.
        shadowOf(add).receiveResult(pick.intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        add.findViewById<View>(R.id.btnSave).performClick()
        TestBackend.settle()
        val added = mine().first { it["receiver"] == "王五" }
        // The chosen place fills three stored fields, and the first two hold the same value
        // because the municipality counts as both province and city.
        assertEquals(listOf("北京市", "北京市", "海淀区"), listOf(added["province"], added["city"], added["county"]))
        assertEquals(true, add.isFinishing)

        // delete the first address after confirming
        val zhang = row(rows, R.id.txtName, "张三")
        zhang.findViewById<View>(R.id.txtDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.settle()
        // The delete reaches the store only after the dialog's positive button is pressed and the
        // request is settled.
        assertEquals(null, mine().firstOrNull { (it["id"] as Number).toInt() == 601 })
    }

    @Test
    fun editingAnAddressIntoTheDefaultUnchecksTheOldDefault() = asUser1201 {
        val book = Robolectric.buildActivity(ManageAddressActivity::class.java).setup().get()
        TestBackend.settle()
        val rows = book.findViewById<RecyclerView>(R.id.recyclerView)
        row(rows, R.id.txtName, "李四").findViewById<View>(R.id.btnEdit).performClick()
        val open = shadowOf(book).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(NewAddressActivity::class.java, open.intent).setup().get()
        edit.findViewById<android.widget.CompoundButton>(R.id.switchDefault).isChecked = true
        edit.findViewById<View>(R.id.btnSave).performClick()
        TestBackend.settle()
        // The form's result is delivered back to the book, after which the former default's
        // txtDefault label must be GONE.
        shadowOf(book).receiveResult(open.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals(View.GONE, row(rows, R.id.txtName, "张三").findViewById<View>(R.id.txtDefault).visibility)
    }

    @Test
    fun aFailedSaveKeepsTheFormOpen() = asUser1201 {
        val book = Robolectric.buildActivity(ManageAddressActivity::class.java).setup().get()
        TestBackend.settle()
        row(book.findViewById(R.id.recyclerView), R.id.txtName, "李四").findViewById<View>(R.id.btnEdit).performClick()
        val edit = Robolectric.buildActivity(NewAddressActivity::class.java, shadowOf(book).nextStartedActivityForResult.intent).setup().get()
        // the address was deleted elsewhere meanwhile, so the backend refuses the edit
        store.table("addresses").removeIf { (it["id"] as Number).toInt() == 602 }
        edit.findViewById<View>(R.id.btnSave).performClick()
        TestBackend.settle()
        // isFinishing staying false shows the form stays open when the save is refused.
        assertEquals(false, edit.isFinishing)
    }
}
