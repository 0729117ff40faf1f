/*
 * Dialog button listener that opens the VIP renewal screen, using the fragment reached through the
 * FreeObserver that created it.
 */
package com.caldalix.eentertainment.ui

import android.content.DialogInterface
import android.content.Intent

internal class RenewClickListener(private val observer: FreeObserver) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val intent = Intent(observer.fragment.mContext, VipRenewalFeeActivity::class.java)
        observer.fragment.startActivity(intent)
    }
}
