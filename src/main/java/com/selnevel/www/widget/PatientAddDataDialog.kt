/*
 * Shows a modal dialog with one text field plus close, cancel and submit controls, set up through
 * the nested Builder. The constructor inflates the layout and looks up every view, so the private
 * setters can rely on those fields. Builder makes its dialog at once; setCommit and setCancel
 * attach callbacks that get the field's text or the dialog, and closing on those paths is left to
 * the caller. Once Builder.dismiss has run, its dialog reference is null.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.selnevel.www.R

/**
 * Description：病例上传数据弹框
 */
class PatientAddDataDialog(context: Context) : Dialog(context, R.style.DhDialogStyle) {
    private var mContext: Context? = context
    private var btnClose: ImageButton? = null
    private var btnCancel: TextView? = null
    private var btnSubmit: TextView? = null
    var editData: EditText? = null


    /**
     * Runs before the mContentView initializer below, which then sets that field back to null; by
     * then the views are already held in their own fields.
     */
    init {
        init(context)
    }

    private var mContentView: View? = null

    private fun init(context: Context) {
        // Inflated without a parent and not attached here; setContentView at the end attaches it
        // to the dialog window.
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_data, null, false)

        btnClose = mContentView!!.findViewById<ImageButton>(R.id.btn_close)
        btnCancel = mContentView!!.findViewById<TextView>(R.id.btn_cancel)
        btnSubmit = mContentView!!.findViewById<TextView>(R.id.btn_submit)
        editData = mContentView!!.findViewById<EditText>(R.id.edit_data_content)

        // Close dismisses directly and calls neither Builder callback.
        btnClose!!.setOnClickListener {
            dismiss()
        }
        // Swallow the back key so the dialog can only be closed by its buttons
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        setContentView(mContentView!!)
    }

    private fun setPositiveButton(onClickListener: View.OnClickListener) {
        btnSubmit!!.setOnClickListener(onClickListener)
    }

    private fun setCancelButton(onClickListener: View.OnClickListener) {
        btnCancel!!.setOnClickListener(onClickListener)
    }

    class Builder(mContext: Context) {
        private var mDialog: PatientAddDataDialog? = PatientAddDataDialog(mContext)


        /**
         * The text is read when submit is clicked, not when this is called, so an untouched field
         * passes an empty string.
         */
        fun setCommit(onClickListener: (edit: String, dialog: PatientAddDataDialog?) -> Unit): Builder {
            mDialog!!.setPositiveButton(View.OnClickListener {
                onClickListener(mDialog?.editData?.text.toString(), mDialog)
            })
            return this
        }

        fun setCancel(onClickListener: (dialog: PatientAddDataDialog?) -> Unit): Builder {
            mDialog!!.setCancelButton(View.OnClickListener {
                onClickListener(mDialog)
            })
            return this
        }


        fun show() {
            mDialog!!.show()
        }

        /**
         * Clearing the reference makes a second call a no-op.
         */
        fun dismiss() {
            mDialog?.let {
                it.dismiss()
                mDialog = null
            }
        }

        fun getDialog(): Dialog? {
            return mDialog
        }
    }
}
