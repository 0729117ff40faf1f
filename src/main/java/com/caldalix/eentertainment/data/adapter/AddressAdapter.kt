/*
 * Binds each Address to a swipeable item_address row and forwards edit, default-check, delete and
 * pick taps to the constructor callbacks. The adapter remembers the currently opened SwipeLayout,
 * so opening another row closes the previous one. It builds one shared delete confirmation dialog
 * on first use and rebinds that dialog's positive button to the tapped address each time.
 */
package com.caldalix.eentertainment.data.adapter

import android.content.DialogInterface
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Address
import com.caldalix.ui.adapter.CommonAdapter
import com.caldalix.ui.adapter.CommonAdapter.Companion.ViewHolder

class AddressAdapter(
    list: List<Address>,
    val onEditClick: (Address) -> Unit,
    val onCheckClick: (Address) -> Unit,
    val onDeleteClick: (Address) -> Unit,
    val onAddressPicked: (Address) -> Unit
) : CommonAdapter<Address>(list) {

    /**
     * The last row whose swipe menu opened; it is closed when a different row opens or when
     * deletion is cancelled.
     */
    private var mOpenedSwipeLayout: SwipeLayout? = null
    /**
     * Created on the first delete tap and then reused for every row.
     */
    private var mDeleteDialog: AlertDialog? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]

        holder.itemView.apply {
            // The row root must be a SwipeLayout, otherwise this cast throws.
            val layout = this as SwipeLayout
            val constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)
            val imgBtnChecked = findViewById<ImageButton>(R.id.imgBtnChecked)
            val txtName = findViewById<TextView>(R.id.txtName)
            val txtPhone = findViewById<TextView>(R.id.txtPhone)
            val txtDefault = findViewById<TextView>(R.id.txtDefault)
            val txtAddress = findViewById<TextView>(R.id.txtAddress)
            val btnEdit = findViewById<ImageButton>(R.id.btnEdit)
            val txtDelete = findViewById<TextView>(R.id.txtDelete)

            //  默认地址判断
            imgBtnChecked.setImageDrawable(context.getResources().getDrawable(if (bean.checked) R.drawable.icon_radio_48_000000 else R.drawable.icon_circle_48_cdcdcd))
            txtName.text = bean.name
            txtPhone.text = bean.phone
            txtDefault.visibility = if (bean.checked) View.VISIBLE else View.GONE
            txtAddress.text = bean.address

            //  编辑按钮点击事件实现
            btnEdit.setOnClickListener {
                onEditClick(bean)
            }

            //  设置默认地址点击事件实现
            imgBtnChecked.setOnClickListener {
                onCheckClick(bean)
            }

            //  侧滑删除按钮打开、关闭逻辑实现
            if (layout.getTag() is SimpleSwipeListener) {
                layout.removeSwipeListener(layout.getTag() as SimpleSwipeListener)
            }
            val simpleSwipeListener = object : SimpleSwipeListener() {
                override fun onOpen(layout: SwipeLayout?) {
                    if (layout == null) return

                    // Closes the previously opened row only when it is a different view, so at
                    // most one row stays open.
                    mOpenedSwipeLayout?.let {
                        if (it != layout) {
                            mOpenedSwipeLayout!!.close()
                        }
                    }
                    mOpenedSwipeLayout = layout
                }
            }
            layout.addSwipeListener(simpleSwipeListener)
            layout.setTag(simpleSwipeListener)

            //  删除地址
            txtDelete.setOnClickListener {
                // The negative button only closes the opened row; the positive button is set below
                // on every tap.
                if (mDeleteDialog == null) {
                    mDeleteDialog =
                        AlertDialog.Builder(layout.context).setTitle("提示").setMessage("您确定要删除该地址吗？")
                            .setNegativeButton("取消") { _, _ ->
                                mOpenedSwipeLayout?.close()
                            }.create()
                }

                // Rebinding the positive button on each tap makes the shared dialog delete the
                // address of the row tapped last, not the one that first created the dialog.
                mDeleteDialog!!.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { _, _ ->
                    onDeleteClick(bean)
                }
                mDeleteDialog!!.show()
            }

            // A tap on the row body, rather than on its buttons, reports the address as picked.
            constraintLayout.setOnClickListener {
                onAddressPicked(bean)
            }
        }
    }

    override fun getLayoutId() = R.layout.item_address
}
