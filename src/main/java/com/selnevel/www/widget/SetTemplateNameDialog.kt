/*
 * Shows a modal dialog that asks for a template name, with cancel and submit buttons. The nested
 * Builder creates the dialog, asks for the soft keyboard to be shown, and attaches the caller's
 * callbacks. Both callbacks receive the dialog so the caller can close it, and the back key is
 * consumed so it cannot close the dialog.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.utils.CommonUtil

class SetTemplateNameDialog(context: Context): Dialog(
    context,
    R.style.DhDialogStyle
) {

    private var mContext: Context? = null
    private lateinit var mContentView:View
    private lateinit var btnCancel:TextView
    private lateinit var btnSubmit:TextView
    var editTemplate:EditText? = null
    init {
        this.mContext = context
        init(context)
    }

    private fun init(context: Context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_set_template, null, false)
        btnCancel = mContentView.findViewById(R.id.btn_cancel)
        btnSubmit = mContentView.findViewById(R.id.btn_submit)
        editTemplate = mContentView.findViewById(R.id.edit_template_name)
        editTemplate!!.isFocusable = true
        editTemplate!!.isFocusableInTouchMode = true
        // Focus is requested here, before the dialog is shown, so the name field already has focus
        // when the Builder's visible soft-input mode opens the keyboard.
        editTemplate!!.requestFocus()
        // Swallow the back key so the dialog is not closed by it
        setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        setContentView(mContentView)
    }

    private fun setPositiveButton(onClickListener: View.OnClickListener) {
        btnSubmit.setOnClickListener(onClickListener)
    }

    private fun setCancelButton(onClickListener: View.OnClickListener) {
        btnCancel.setOnClickListener(onClickListener)
    }

    /**
     * Each Builder owns exactly one dialog, created in init. After dismiss the reference is null,
     * so setCommit, setCancel and show throw on that Builder, and getDialog returns null.
     */
    class Builder (mContext: Context) {
        private var mDialog: SetTemplateNameDialog? = null
        init {
            mDialog = SetTemplateNameDialog(mContext)
            mDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        fun setCommit(onClickListener: (templateName:String,SetTemplateNameDialog?) -> Unit): Builder {
            mDialog!!.setPositiveButton(View.OnClickListener {
                // The text is read when the button is clicked, not when the listener is set, so
                // the callback gets what the user typed after CommonUtil.replaceSpace has
                // processed it.
                onClickListener(CommonUtil.replaceSpace(mDialog?.editTemplate?.text.toString()),mDialog)
            })
            return this
        }

        fun setCancel(onClickListener:(SetTemplateNameDialog?)->Unit):Builder {
            mDialog!!.setCancelButton(View.OnClickListener {
                onClickListener?.invoke(mDialog)
            })
            return this
        }

        fun show() {
            mDialog!!.show()
        }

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
