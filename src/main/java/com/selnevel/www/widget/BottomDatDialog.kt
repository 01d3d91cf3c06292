/*
 * Builds a bottom action sheet with three choice buttons and a cancel button. builder() inflates
 * the layout, wires the clicks and creates the dialog, so it must run before show(). Each choice
 * sends a Constant.SubjectType value to the listener and then dismisses, while cancel only
 * dismisses. The listener can be set before or after builder(), because each click reads it at
 * that moment.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.extension.Constant

class BottomDatDialog(private val context: Context) {
    /**
     * Nullable, so a choice tapped with no listener set still dismisses the sheet.
     */
    private var click: ClickListener? = null
    /**
     * Assigned only in builder(); calling show() first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog

    fun builder(): BottomDatDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_dat, null)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
        val btnInspect = view.findViewById<TextView>(R.id.btn_inspect)
        val btnCheck = view.findViewById<TextView>(R.id.btn_check)
        val btnTreatment = view.findViewById<TextView>(R.id.btn_treatment)

        btnCheck.setOnClickListener {
            click?.onclick(Constant.SubjectType.CHECKOUT)
            dialog.dismiss()
        }

        btnInspect.setOnClickListener {
            click?.onclick(Constant.SubjectType.INSPECT)
            dialog.dismiss()
        }

        btnTreatment.setOnClickListener {
            click?.onclick(Constant.SubjectType.TREATMENT)
            dialog.dismiss()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }


        // Created after the click lambdas, which is fine because they read dialog only when
        // tapped.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        dialog.window?.setGravity(Gravity.BOTTOM)
        // Throws NullPointerException if the dialog has no window.
        val lp: WindowManager.LayoutParams = dialog.window?.attributes!!
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.y = 0
        dialog.window?.attributes = lp


        return this
    }

    fun setOnClick(click: ClickListener): BottomDatDialog {
        this.click = click
        return this
    }

    fun show() {
        dialog.show()
    }

    interface ClickListener {
        fun onclick(adviseType: Int)
    }
}
