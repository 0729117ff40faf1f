/*
 * Positive-button handler for DetailObserver's membership dialog. It opens VipRenewalFeeActivity
 * from the observer's activity, whichever dialog or button fired.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.content.DialogInterface
import android.content.Intent

import com.caldalix.eentertainment.ui.VipRenewalFeeActivity

internal class VipRenewalClickListener(
        private val observer: DetailObserver
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        observer.activity.startActivity(
                Intent(observer.activity, VipRenewalFeeActivity::class.java)
        )
    }
}
