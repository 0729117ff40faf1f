/*
 * A dialog fragment that inflates its own layout and lists a fixed set of accounts in a
 * RecyclerView through AccountAdapter. Views are found and wired in onCreateView, and the close
 * button dismisses the dialog. Instances are built with newInstance, which passes no arguments.
 */
package com.caldalix.eentertainment.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Account
import com.caldalix.eentertainment.data.adapter.AccountAdapter
import com.caldalix.eentertainment.ui.common.dialog.BaseDialog

class PickWithdrawAccountDialog : BaseDialog(), View.OnClickListener {

    /**
     * This is a fixed, read-only list of four identical entries, each built from an image URL and
     * two strings. Nothing in this class adds to it or reloads it.
     */
    private val mAccountList = listOf(
        Account(
            "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1546513637844&di=4e2a19e0148bcadc8be8c6f9d4cbaf72&imgtype=0&src=http%3A%2F%2Fpic.uzzf.com%2Fup%2F2017-2%2F201722397288838.png",
            "建设银行", "0967"
        ),
        Account(
            "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1546513637844&di=4e2a19e0148bcadc8be8c6f9d4cbaf72&imgtype=0&src=http%3A%2F%2Fpic.uzzf.com%2Fup%2F2017-2%2F201722397288838.png",
            "建设银行", "0967"
        ),
        Account(
            "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1546513637844&di=4e2a19e0148bcadc8be8c6f9d4cbaf72&imgtype=0&src=http%3A%2F%2Fpic.uzzf.com%2Fup%2F2017-2%2F201722397288838.png",
            "建设银行", "0967"
        ),
        Account(
            "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1546513637844&di=4e2a19e0148bcadc8be8c6f9d4cbaf72&imgtype=0&src=http%3A%2F%2Fpic.uzzf.com%2Fup%2F2017-2%2F201722397288838.png",
            "建设银行", "0967"
        )
    )
    /**
     * This is assigned only in onCreateView, so any access before the view is created throws.
     */
    private lateinit var mAdapter: AccountAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Here attachToRoot is false because onCreateView must return a view that is not yet added
        // to the container.
        val view = inflater.inflate(R.layout.dialog_pick_withdraw_account, container, false)

        // The lookups go through the freshly inflated view, since the fragment's own view is only
        // set after onCreateView returns.
        val imgBtnClose = view.findViewById<ImageButton>(R.id.imgBtnClose)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val btnNew = view.findViewById<Button>(R.id.btnNew)

        // Each view creation builds a new adapter over the same fixed list.
        mAdapter = AccountAdapter(mAccountList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter

        imgBtnClose.setOnClickListener(this)
        btnNew.setOnClickListener(this)

        return view
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBtnClose -> {
                // This closes the dialog. The account list has no state that needs saving.
                dismiss()
            }
        }
    }

    companion object {
        /**
         * It takes no arguments and sets no bundle, so every instance shows the same accounts.
         */
        fun newInstance(): PickWithdrawAccountDialog {
            return PickWithdrawAccountDialog()
        }
    }
}
