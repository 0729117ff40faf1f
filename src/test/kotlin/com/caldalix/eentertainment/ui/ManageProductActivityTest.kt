/*
 * Covers a seller's product and fan-aid screens for user 302, whose products the assertions show
 * under shop 301. The first test walks a chain of activities started for a result: add product,
 * pick an album image, set one category with price and count, submit, and check the products and
 * productItems rows. It then feeds RESULT_OK back to the list and deletes the new product through
 * edit mode and a confirm dialog. After that it lists aids and creates one that keeps two of the
 * three offered gifts. Its finally removes every shop-301 product outside the seeded ids, together
 * with their items. The second test checks that rows reloaded while in edit mode can still be
 * picked for deleting.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.TestBackend
import com.caldalix.eentertainment.TestBackend.layOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ManageProductActivityTest {
    /**
     * A getter, so every use reads TestBackend.server.store afresh instead of capturing it when
     * the test instance is built.
     */
    private val db get() = TestBackend.server.store
    /**
     * Stored numbers are converted through Number, so a field holding 301.0 reads as 301; a
     * missing or non-numeric field makes the cast throw.
     */
    private fun Map<String, Any?>.int(f: String) = (this[f] as Number).toInt()

    @Test
    fun sellerAddsAProductWithCategoryAndPictureThenDeletesIt() {
        TestBackend.signIn(302)
        // The ids the seed already has for shop 301; the cleanup spares them and deletes anything
        // else the test created.
        val seeded = setOf(3001, 3002, 3003)
        try {
            val manage = Robolectric.buildActivity(ManageProductActivity::class.java).setup().get()
            TestBackend.settle()
            // Only two titles are listed although three ids are seeded; 3003 turns up on the aid
            // list instead, as checked further down.
            assertEquals(listOf("站长应援灯牌", "站长定制抱枕"), manage.mList.map { it.title })

            manage.findViewById<TextView>(R.id.btnAdd).performClick()
            val addRequest = shadowOf(manage).nextStartedActivityForResult
            val add = Robolectric.buildActivity(AddProductActivity::class.java, addRequest.intent).setup().get()
            WalletTestImages.pickFromAlbum(add, add.findViewById(R.id.txtSelectMainImg))
            add.findViewById<EditText>(R.id.inputName).setText("站长签名明信片")

            add.findViewById<EditText>(R.id.inputCategory).performClick()
            val categoryRequest = shadowOf(add).nextStartedActivityForResult
            val category = Robolectric.buildActivity(ProductCategoryActivity::class.java, categoryRequest.intent).setup().get()
            val rows = category.findViewById<RecyclerView>(R.id.recyclerViewCategory)
            // The category list is laid out so getChildAt(0) returns the first row; its three
            // fields are filled before btnOk collects them.
            layOut(rows)
            rows.getChildAt(0).run {
                findViewById<EditText>(R.id.inputCategory).setText("一套十张")
                findViewById<EditText>(R.id.inputPrice).setText("25")
                findViewById<EditText>(R.id.inputCount).setText("40")
            }
            category.findViewById<TextView>(R.id.btnOk).performClick()
            shadowOf(add).receiveResult(categoryRequest.intent, shadowOf(category).resultCode, shadowOf(category).resultIntent)
            // The field shows a summary of how many categories came back, one here, rather than
            // their text.
            assertEquals("已设置1种分类", add.findViewById<EditText>(R.id.inputCategory).text.toString())

            add.findViewById<EditText>(R.id.inputWeight).setText("0.2")
            add.findViewById<EditText>(R.id.inputContent).setText("手写签名明信片")
            add.findViewById<TextView>(R.id.btnSubmit).performClick()
            TestBackend.settle()
            assertTrue(add.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

            val product = db.first("products") { it["name"] == "站长签名明信片" }!!
            assertEquals(301, product.int("shopId"))
            assertEquals(1, product.int("type"))
            // picUrl is only checked to be non-empty, since its value comes from the album pick.
            assertTrue((product["picUrl"] as String).isNotEmpty())
            val items = db.where("productItems") { it.int("productId") == product.int("productId") }
            assertEquals(listOf("一套十张"), items.map { it["dictName"] })
            assertEquals(40, items[0].int("count"))

            // The same RESULT_OK is replayed to the list by hand; after settling, the new product
            // must be first in mList.
            shadowOf(manage).receiveResult(addRequest.intent, Activity.RESULT_OK, null)
            TestBackend.settle()
            assertEquals("站长签名明信片", manage.mList[0].title)

            // Edit mode, pick the new product, confirm the delete.
            shadowOf(manage).clickMenuItem(R.id.action)
            TestBackend.settle()
            val list = manage.findViewById<RecyclerView>(R.id.recyclerView1)
            layOut(list)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            shadowOf(manage).clickMenuItem(R.id.action)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestBackend.settle()
            assertNull(db.first("products") { it["name"] == "站长签名明信片" })
            assertEquals(2, manage.mList.size)

            // The fan aids of the same shop are listed apart.
            val aids = Robolectric.buildActivity(ManageAidListActivity::class.java).setup().get()
            TestBackend.settle()
            // Of the seeded ids only 3003 is listed on the aid screen, separate from the two
            // products above.
            assertEquals(listOf(3003), aids.mList.map { it.id })

            // A new fan aid keeps only the gifts picked of the three offered.
            aids.findViewById<TextView>(R.id.btnAdd).performClick()
            val aid = Robolectric.buildActivity(AddAidActivity::class.java, shadowOf(aids).nextStartedActivityForResult.intent).setup().get()
            TestBackend.settle()
            WalletTestImages.pickFromAlbum(aid, aid.findViewById(R.id.txtSelectMainImg))
            aid.findViewById<EditText>(R.id.inputName).setText("站长应援手幅")
            aid.findViewById<EditText>(R.id.inputTotalPrice).setText("500")
            aid.findViewById<EditText>(R.id.inputCategory).performClick()
            val giftRequest = shadowOf(aid).nextStartedActivityForResult
            val pick = Robolectric.buildActivity(PickGiftActivity::class.java, giftRequest.intent).setup().get()
            val gifts = pick.findViewById<RecyclerView>(R.id.recyclerView)
            layOut(gifts)
            // Children 0 and 2 are tapped, so the first and third of the three offered gifts are
            // picked, and the expected dictName list follows that order.
            gifts.getChildAt(0).performClick()
            gifts.getChildAt(2).performClick()
            pick.findViewById<TextView>(R.id.btnAdd).performClick()
            shadowOf(aid).receiveResult(giftRequest.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
            assertEquals("已选择2种礼物", aid.findViewById<EditText>(R.id.inputCategory).text.toString())
            aid.findViewById<EditText>(R.id.inputStartDate).setText("2026-12-20")
            aid.findViewById<EditText>(R.id.inputEndDate).setText("2027-01-20")
            aid.findViewById<EditText>(R.id.inputContent).setText("为生日应援")
            aid.findViewById<TextView>(R.id.btnSubmit).performClick()
            TestBackend.settle()
            val saved = db.first("products") { it["name"] == "站长应援手幅" }!!
            assertEquals(listOf("应援礼包", "限定徽章"),
                    db.where("productItems") { it.int("productId") == saved.int("productId") }.map { it["dictName"] })
        } finally {
            // Ids are collected first and both tables are filtered by them, so items of the added
            // product and aid are removed with them even when an assertion failed midway.
            val added = db.where("products") { it.int("shopId") == 301 && it.int("productId") !in seeded }.map { it.int("productId") }
            db.table("products").removeIf { it.int("productId") in added }
            db.table("productItems").removeIf { it.int("productId") in added }
        }
    }

    @Test
    fun productsReloadedInEditModeCanStillBePickedForDeleting() {
        TestBackend.signIn(302)
        val manage = Robolectric.buildActivity(ManageProductActivity::class.java).setup().get()
        TestBackend.settle()
        shadowOf(manage).clickMenuItem(R.id.action)
        // autoRefresh starts a reload while edit mode is on; frames() runs twenty times before
        // settle(), so the reload is driven forward before backend traffic is drained.
        manage.mSrl1.autoRefresh()
        repeat(20) { TestBackend.frames() }
        TestBackend.settle()
        val list = manage.findViewById<RecyclerView>(R.id.recyclerView1)
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(manage).clickMenuItem(R.id.action)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message counts one selected item, so the tap on a row that came from the reload was
        // recorded as a selection.
        assertEquals("确认删除这1项商品？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
