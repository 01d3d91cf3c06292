/*
 * Bottom-anchored, full-screen action sheet that offers two ways to create an inquiry. Each button
 * runs the callback it was given and then closes the sheet. The close button and the full-screen
 * frame also close it, but they run no callback.
 */
package com.selnevel.www.ui.home.inquiry

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.selnevel.www.R

class InquiryCreateDialog(context: Activity, emptyClick: () -> Unit, warehouseClick: () -> Unit) :
    Dialog(context, R.style.ActionSheetDialogStyle) {
    private val mContentView by lazy {
        LayoutInflater.from(this@InquiryCreateDialog.context).inflate(R.layout.layout_inquiry_create, null)
    }

    init {
        setContentView(mContentView)
        // The window is set up only after setContentView has run; the dialog's window is assumed
        // to exist here.
        val dialogWindow = window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        mContentView.findViewById<ImageButton>(R.id.btn_close_inquiry)
            .setOnClickListener { dismiss() }
        // This frame fills the whole sheet, so a tap outside the inner content closes it even
        // though outside-touch cancel is turned off below.
        mContentView.findViewById<FrameLayout>(R.id.layout_inquiry_create)
            .setOnClickListener { dismiss() }

        setCanceledOnTouchOutside(false)
        mContentView.findViewById<TextView>(R.id.btn_create_empty).setOnClickListener {
            // The callback runs before dismiss, so the caller can act, for example by launching
            // the next screen, while the dialog is still showing.
            emptyClick.invoke()
            dismiss()
        }
        mContentView.findViewById<TextView>(R.id.btn_create_warehouse).setOnClickListener {
            warehouseClick.invoke()
            dismiss()
        }
    }
}
