/*
 * A dialog click listener that ignores every click, shared as one singleton object.
 */
package com.caldalix.eentertainment.ui

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
    }
}
