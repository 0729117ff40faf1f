/*
 * A dialog where the user picks a ticket from a four-column grid and sets a quantity. The buy
 * button checks both choices, dismisses the dialog and passes the count, location and id to the
 * callback given to newInstance. The call button opens the dialer with customerServicePhone.
 * mTicketList is read when the view is created, so callers must set it before the dialog is shown.
 */
package com.caldalix.eentertainment.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ConcertTicket
import com.caldalix.eentertainment.data.adapter.ConcertTicketAdapter
import com.caldalix.eentertainment.ui.common.dialog.BaseDialog
import com.caldalix.ui.showToast
import com.caldalix.ui.view.ShopCartPlusMinus

class ConcertPickTicketDialog : BaseDialog(), View.OnClickListener {

    companion object {
        /**
         * mOnBuyClick is lateinit and set only here. A dialog built with the plain constructor
         * would throw UninitializedPropertyAccessException on a valid buy click.
         */
        fun newInstance(onBuyClick: (count: Int?, location: String?, ticketId: Int?) -> Unit): ConcertPickTicketDialog {
            val instance = ConcertPickTicketDialog()
            instance.mOnBuyClick = onBuyClick
            return instance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_concert_pick_ticket, container, false)
        val rvTicketList = view.findViewById<RecyclerView>(R.id.rv_ticketList)
        val btnBuy = view.findViewById<Button>(R.id.btn_ok)
        val btnCustomCall = view.findViewById<ImageButton>(R.id.imgBtnCall)
        mShopCartPlusMinus = view.findViewById(R.id.shopCartPlusMinus)

        // The adapter callback stores the tapped ticket, so the most recent tap decides what gets
        // bought.
        mAdapter = ConcertTicketAdapter(mTicketList) { ticket ->
            mTicket = ticket
        }

        rvTicketList.layoutManager = GridLayoutManager(context, 4)
        rvTicketList.adapter = mAdapter

        btnBuy.setOnClickListener(this)
        btnCustomCall.setOnClickListener(this)

        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_ok -> {
                // The ticket is checked before the count. With a ticket chosen and a count of 0,
                // only the quantity toast appears and the dialog stays open.
                if (mTicket == null) {
                    context?.showToast("请选票")
                    return
                }
                if (mShopCartPlusMinus.currentCount <= 0) {
                    context?.showToast("请确定数量")
                    return
                }
                dismiss()
                mOnBuyClick.invoke(mShopCartPlusMinus.currentCount, mTicket!!.location, mTicket!!.id)
            }
            R.id.imgBtnCall -> {
                // With no number set the button does nothing. ACTION_DIAL only opens the dialer
                // with the number filled in and does not place the call.
                if (customerServicePhone.isEmpty()) return
                val call = Intent(Intent.ACTION_DIAL)
                call.data = Uri.parse("tel:$customerServicePhone")
                startActivity(call)
            }
        }
    }

    private lateinit var mAdapter: ConcertTicketAdapter
    /**
     * The adapter receives this list once, in onCreateView. Assigning a new list afterwards does
     * not reach the adapter.
     */
    var mTicketList : List<ConcertTicket> = listOf()
    var customerServicePhone : String = ""
    private var mTicket: ConcertTicket? = null
    private lateinit var mOnBuyClick: (count: Int?, location: String?, ticketId: Int?) -> Unit
    private lateinit var mShopCartPlusMinus: ShopCartPlusMinus
}
