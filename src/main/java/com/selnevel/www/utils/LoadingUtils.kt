/*
 * Keeps at most one loading dialog: show closes any earlier one before building a new one that the
 * back key cannot cancel, and dismiss closes it and forgets it.
 */
package com.selnevel.www.utils

import android.app.Dialog
import android.content.Context
import com.selnevel.www.R

/**
 * The one loading dialog shown while a request runs.
 */
object LoadingUtils {
    private var dialog: Dialog? = null

    fun show(context: Context) {
        dismiss()
        val d = Dialog(context, R.style.LoadingDialogStyle)
        d.setContentView(R.layout.dialog_loading)
        d.setCancelable(false)
        dialog = d
        d.show()
    }

    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }
}
