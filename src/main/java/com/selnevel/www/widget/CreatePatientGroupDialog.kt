/*
 * A dialog that asks for a patient group name, with submit and cancel buttons whose behaviour
 * comes through the nested Builder. The constructor inflates the layout, focuses the name field
 * and swallows the back key. The Builder then asks for the soft keyboard and wraps the submit
 * callback in an empty-name check. It passes the entered text through CommonUtil.replaceSpace
 * before handing it on. Neither button closes the dialog by itself; each callback receives the
 * dialog so it can dismiss it.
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

class CreatePatientGroupDialog(context: Context) : Dialog(context, R.style.DhDialogStyle) {

    private var mContentView: View? = null
    private var btnSubmit: TextView? = null
    private var btnCancel: TextView? = null
    var editGroupName: EditText? = null
    private var mContext: Context? = null
    init {
        mContext = context
        init(context)
    }

    private fun init(context: Context) {

        // get the Content View
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_create_patient_group, null, false)

        btnCancel = mContentView!!.findViewById(R.id.btn_cancel)
        btnSubmit = mContentView!!.findViewById(R.id.btn_submit)
        editGroupName = mContentView!!.findViewById(R.id.edit_group_name)
        // Focus is requested before the dialog shows, so the keyboard opens on the name field once
        // Builder sets SOFT_INPUT_STATE_VISIBLE.
        editGroupName!!.isFocusable = true
        editGroupName!!.isFocusableInTouchMode = true
        editGroupName!!.requestFocus()


        // Returning true for KEYCODE_BACK consumes the key, so back does not close the dialog;
        // other keys return false and pass on.
        setOnKeyListener { dialogInterface, i, keyEvent -> i == KeyEvent.KEYCODE_BACK }

        setContentView(mContentView!!)
    }

    private fun setPositiveButton(onClickListener: View.OnClickListener) {
        btnSubmit!!.setOnClickListener(onClickListener)
    }

    private fun setCancelButton(onClickListener: View.OnClickListener) {
        btnCancel!!.setOnClickListener(onClickListener)
    }

    class Builder {

        private var mDialog: CreatePatientGroupDialog? = null

        constructor(mContext: Context) {
            mDialog = CreatePatientGroupDialog(mContext)
            val window = mDialog!!.window
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        fun setCommit(onClickListener: ((String, CreatePatientGroupDialog) -> Unit)): Builder {
            mDialog!!.setPositiveButton(View.OnClickListener {
                // Only a zero-length entry is rejected: a toast is shown and the callback is
                // skipped. Any other text, including spaces only, reaches the callback.
                if (mDialog?.editGroupName?.getText().toString().length == 0){
                    CustomToast(mDialog?.mContext,"分组名称不能为空").show()
                    return@OnClickListener
                }
                onClickListener(CommonUtil.replaceSpace(mDialog?.editGroupName?.getText().toString()), mDialog!!)
            })

            return this
        }

        fun setCancel(onClickListener: (CreatePatientGroupDialog) -> Unit): Builder {
            mDialog!!.setCancelButton(View.OnClickListener { onClickListener(mDialog!!) })
            return this
        }

        fun show() {
            mDialog!!.show()
        }

        /**
         * After dismiss the builder no longer holds a dialog, so later show or setter calls fail
         * their non-null assertions.
         */
        fun dismiss() {
            if (mDialog != null) {
                mDialog!!.dismiss()
                mDialog = null
            }

        }

        fun getDialog(): Dialog? {
            return mDialog
        }
    }
}
