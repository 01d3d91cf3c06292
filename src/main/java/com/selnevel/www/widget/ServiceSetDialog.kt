/*
 * Shows a modal price-entry dialog with a title, a numeric field and cancel and submit buttons,
 * set up through the nested Builder. The constructor inflates the layout, finds the views and
 * attaches MoneyTextWatcher to the field before any Builder call. Builder asks for the soft
 * keyboard, can prefill title and price, and on submit checks the text before calling the caller's
 * callback. Closing after submit or cancel is left to that callback. Once Builder.dismiss has run,
 * its dialog reference is null.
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
import com.selnevel.www.utils.NLog

/**
 * Description：服务价格设置
 */
class ServiceSetDialog(context: Context) : Dialog(context, R.style.DhDialogStyle) {
    private var mContext: Context? = context
    private var tvTitle: TextView? = null
    private var btnCancel: TextView? = null
    private var btnSubmit: TextView? = null
    var editServicePrice: EditText? = null


    init {
        init(context)
    }

    private var mContentView: View? = null

    private fun init(context: Context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_service_set, null, false)

        tvTitle = mContentView!!.findViewById<TextView>(R.id.tt_price)
        btnCancel = mContentView!!.findViewById<TextView>(R.id.btn_cancel)
        btnSubmit = mContentView!!.findViewById<TextView>(R.id.btn_submit)
        editServicePrice = mContentView!!.findViewById<EditText>(R.id.edit_service_price)
        // The watcher is added before setContent can run, so it sees prefilled text as well as
        // typing.
        editServicePrice!!.addTextChangedListener(MoneyTextWatcher(editServicePrice))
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

    private fun setContent(content: String) {
        editServicePrice!!.setText(content)
        // Puts the caret after the prefilled text; for "150" the selection index is 3.
        editServicePrice!!.setSelection(content.length)
    }

    /**
     * This takes a String, so Builder.setTitle resolves here and writes into the layout's title
     * view, not the window title that Dialog.setTitle(CharSequence) sets.
     */
    private fun setTitle(title: String) {
        tvTitle!!.setText(title)
    }

    class Builder(mContext: Context) {
        private var mDialog: ServiceSetDialog? = ServiceSetDialog(mContext)


        init {
            // Asks for the soft keyboard to be shown when the dialog window takes focus.
            mDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        fun setTitle(title: String): Builder {
            mDialog!!.setTitle(title)
            return this
        }

        fun setMessage(message: String): Builder {
            mDialog!!.setContent(message)
            return this
        }

        /**
         * Checks run in order: empty text shows a toast and stops, then a value over the limit
         * does the same; only text that passes both reaches the callback. The toast uses the outer
         * dialog's private mContext, which the nested class can read.
         */
        fun setCommit(onClickListener: (edit: String, dialog: ServiceSetDialog?) -> Unit): Builder {
            mDialog!!.setPositiveButton(View.OnClickListener {
                NLog.i("dialog:  ${mDialog?.editServicePrice?.text.toString()}")
                if (mDialog?.editServicePrice?.text.toString().isEmpty()) {
                    CustomToast(mDialog?.mContext,"请输入价格").show()
                    return@OnClickListener
                }
                // The comparison is strict: "200000" passes and "200000.01" is rejected.
                if(mDialog?.editServicePrice?.text.toString().toFloat()>200000){
                    CustomToast(mDialog?.mContext,"输入不能大于20万").show()
                    return@OnClickListener
                }
                onClickListener(mDialog?.editServicePrice?.text.toString(), mDialog)
            })
            return this
        }

        fun setCancel(onClickListener: (dialog: ServiceSetDialog?) -> Unit): Builder {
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

        /**
         * Returns null once dismiss has run.
         */
        fun getDialog(): Dialog? {
            return mDialog
        }
    }
}
