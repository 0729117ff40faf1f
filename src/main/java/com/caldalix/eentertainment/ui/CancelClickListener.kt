/*
 * A no-op dialog button listener; the button still dismisses the dialog.
 */
package com.caldalix.eentertainment.ui

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {

    }
}
