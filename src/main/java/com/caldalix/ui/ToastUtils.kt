/*
 * Reuses one global toast, so quick messages replace its text instead of queueing; it keeps the
 * first context.
 */
package com.caldalix.ui

var toast: android.widget.Toast? = null

fun showToast(context: android.content.Context, msg: String) {
    if (toast == null) toast = android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT)
    else toast?.setText(msg)
    toast?.show()
}

@JvmName("showToastOn")
fun android.content.Context.showToast(msg: String) = showToast(this, msg)
