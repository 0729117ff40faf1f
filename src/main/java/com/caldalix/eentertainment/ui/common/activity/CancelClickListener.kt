/*
 * Stateless no-op dialog button listener, shared as a single object.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {}
}
