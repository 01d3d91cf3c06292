/*
 * Builds a modal message dialog with one confirm button and one cancel button, and configures it
 * through a fluent Builder. Constructing the dialog inflates its layout and caches the text and
 * button views. Every Builder setter forwards to a private method on that one dialog instance. The
 * back key is swallowed, so the dialog closes only through code such as Builder.dismiss. After
 * dismiss the Builder drops its dialog, so each Builder is meant for a single showing.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.selnevel.www.R

class AuthDoctorDialog(context: Context) :
    Dialog(context, R.style.DhDialogStyle) {
    private var mContentView: View? = null
    private var tvContent: TextView? = null
    private var btnSubmit: TextView? = null
    private var btnCancel: ImageButton? = null
    private fun init(context: Context) {
        mContentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_home_auth, null, false)
        tvContent = mContentView!!.findViewById(R.id.tv_auth)
        btnSubmit = mContentView!!.findViewById(R.id.tv_ok)
        btnCancel = mContentView!!.findViewById(io.rong.imkit.R.id.btn_cancel)
        // Returning true for KEYCODE_BACK consumes the back press so the dialog stays open, and
        // other keys fall through unhandled.
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        setContentView(mContentView!!)
    }

    private fun setPositiveButton(onClickListener: View.OnClickListener) {
        btnSubmit!!.setOnClickListener(onClickListener)
    }

    private fun setCancelButton(onClickListener: View.OnClickListener) {
        btnCancel!!.setOnClickListener(onClickListener)
    }

    private fun setContent(content: String) {
        tvContent!!.text = content
    }

    private fun setButton(str: String) {
        btnSubmit!!.text = str
    }

    /**
     * Only true hides the buttons; false leaves their current visibility unchanged and does not
     * re-show them.
     */
    private fun hideButton(cancelable: Boolean) {

        if (cancelable) {
            btnCancel!!.visibility = View.GONE
            btnSubmit!!.visibility = View.GONE
        }

    }

    class Builder      //context:上下文
        (mContext: Context) {
        private var mDialog: AuthDoctorDialog? = AuthDoctorDialog(mContext)
        // Exposed as a plain Dialog, and it becomes null once dismiss has run.
        val dialog: Dialog?
            get() = mDialog

        //显示内容

        fun setMessage(message: String): Builder {
            mDialog!!.setContent(message)
            return this
        }

        //按钮

        fun setButton(str: String): Builder {
            mDialog!!.setButton(str)
            return this
        }

        fun hintButton(cancelable: Boolean): Builder {
            mDialog!!.hideButton(cancelable)
            return this
        }

        //确认

        fun setCommit(onClickListener: () -> Unit): Builder {
            // The Kotlin lambda becomes a View.OnClickListener, and a click runs the callback
            // without closing the dialog itself.
            mDialog!!.setPositiveButton {
                onClickListener.invoke()
            }
            return this
        }

        //取消

        fun setCancel(onClickListener: () -> Unit): Builder {
            mDialog!!.setCancelButton {
                onClickListener.invoke()
            }
            return this
        }

        //弹出

        fun show() {
            mDialog!!.show()

        }

        //强制消失

        fun dismiss() {
            // Clearing the reference makes a second dismiss a no-op.
            if (mDialog != null) {
                mDialog!!.dismiss()
                mDialog = null
            }
        }
    }

    /**
     * Property initializers and init blocks run in source order, so the view fields above are set
     * to null before this assigns them, and declaring those fields after this block would reset
     * them to null.
     */
    init {
        init(context)
    }
}
