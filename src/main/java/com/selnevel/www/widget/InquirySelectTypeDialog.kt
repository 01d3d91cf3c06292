/*
 * Shows a bottom sheet of inquiry types and reports the chosen one to a listener as an integer
 * code. Call builder() first, because it inflates the layout, wires every button and creates the
 * Dialog. setCancelable() and show() dereference that dialog, so calling them before builder()
 * throws. setOnClick() may come before or after builder(), since each button reads the listener
 * only when it is tapped.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.selnevel.www.R

class InquirySelectTypeDialog(context: Context) {
    /**
     * Null until builder() runs; every click handler dismisses through it.
     */
    private var dialog: Dialog? = null
    private val mContext: Context = context
    private var txtCancel: TextView? = null
    /**
     * May stay null, in which case a tap only dismisses the sheet without reporting anything.
     */
    private var click: ClickListener? = null

    fun builder(): InquirySelectTypeDialog {

        val view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_inquiry_select_type, null
        )

        txtCancel = view.findViewById(R.id.txt_cancel)
        // Cancel closes the sheet without calling the listener.
        txtCancel!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog!!.dismiss()
            }
        })

        val btnOne = view.findViewById<TextView>(R.id.btn_inquiry_select_type_one)
        btnOne.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The codes are one → 1, more → 2, question → 3 and enclosure → 5, and the
                // listener is called before dismissal.
                click?.onclick(1)
                dialog!!.dismiss()
            }
        })
        val btnMore = view.findViewById<TextView>(R.id.btn_inquiry_select_type_more)
        btnMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.onclick(2)
                dialog!!.dismiss()
            }
        })
        val btnquestion = view.findViewById<TextView>(R.id.btn_inquiry_select_type_question)
        btnquestion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.onclick(3)
                dialog!!.dismiss()
            }
        })
        val btnenclosure = view.findViewById<TextView>(R.id.btn_inquiry_select_type_enclosure)
        btnenclosure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.onclick(5)
                dialog!!.dismiss()
            }
        })

        // 定义Dialog布局和参数
        dialog = Dialog(mContext, R.style.ActionSheetDialogStyle)
        dialog!!.setContentView(view)
        val dialogWindow = dialog!!.window
        // Bottom gravity with y = 0 keeps the sheet flush against the bottom edge, and
        // MATCH_PARENT width makes it span the window.
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT //设置宽度
        lp.y = 0
        dialogWindow.attributes = lp
        return this
    }

    fun setCancelable(cancelable: Boolean): InquirySelectTypeDialog {
        dialog!!.setCancelable(cancelable)
        return this
    }

    fun show() {
        dialog!!.show()
    }

    interface ClickListener {
        fun onclick(type: Int)
    }

    fun setOnClick(listener: ClickListener): InquirySelectTypeDialog {
        click = listener
        return this
    }
}
