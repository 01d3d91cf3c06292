/*
 * Builds a message dialog with a title and submit and cancel buttons, configured through the
 * nested Builder. The Builder creates the MessageDialog at once and forwards each call to a
 * private setter, which the nested class is allowed to reach. Button callbacks receive the
 * Builder, so a handler can call dismiss() on it. After dismiss() the Builder's dialog is null,
 * and every other Builder call except getDialog() throws. From init on, a key listener consumes
 * the back key, so pressing back never closes the dialog.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.selnevel.www.R

/**
 * 消息对话框
 */
class MessageDialog : Dialog {
    private var mContentView: View? = null
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var btnCancel: TextView? = null
    private var btnSubmit: TextView? = null
    private var viewLine: View? = null
    private var mContext: Context? = null

    /**
     * Uses DhDialogStyle and builds the views immediately, so all view fields are non-null once
     * construction finishes.
     */
    constructor(context: Context) : super(context, R.style.DhDialogStyle) {
        mContext = context
        init(context)
    }

    private fun init(context: Context) {
        mContentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_message, null, false)

        viewLine = mContentView!!.findViewById(R.id.line_btn)
        btnCancel = mContentView!!.findViewById(R.id.btn_cancel)
        btnSubmit = mContentView!!.findViewById(R.id.btn_submit)
        tvTitle = mContentView!!.findViewById(R.id.tv_title)
        tvContent = mContentView!!.findViewById(R.id.tv_content)
        // Returning true consumes back presses; other keys fall through to default handling.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else {
                false
            }
        })
        setContentView(mContentView!!)
    }

    /**
     * 设置确定按钮
     *
     * @param commitStr
     * @param onClickListener
     */
     private fun setPositiveButton(commitStr: String, onClickListener: View.OnClickListener) {
        btnSubmit!!.text = commitStr
        btnSubmit!!.setOnClickListener(onClickListener)
    }

    /**
     * 设置取消按钮
     *
     * @param cancelStr
     * @param onClickListener
     */
     private fun setCancelButton(cancelStr: String, onClickListener: View.OnClickListener) {
        btnCancel!!.text = cancelStr
        btnCancel!!.setOnClickListener(onClickListener)
    }

    /**
     * A null or empty title leaves the title view in its layout-default state.
     */
    private fun setTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle!!.text = title
            tvTitle!!.visibility = View.VISIBLE
        }
    }

    private fun setContent(content: String?) {
        if (!TextUtils.isEmpty(content)) {
            tvContent!!.text = content
            tvContent!!.visibility = View.VISIBLE
        }
    }

    /**
     * Only sets the text: unlike the String overload it does not change visibility, and it accepts
     * empty text.
     */
    private fun setContent(content: Spanned) {
        tvContent!!.text = content
    }

    private fun setSubmitBg(color: Int) {
        // color is a color resource id resolved through the context, and it sets the submit
        // button's text color.
        btnSubmit!!.setTextColor(ContextCompat.getColor(mContext!!, color))
    }

    /**
     * false changes nothing; true removes the cancel button and its divider and gives the submit
     * button the bg_dialog_submit_white_2 background.
     */
    private fun hideCancel(cancelable: Boolean) {
        if (cancelable) {
            btnCancel!!.visibility = View.GONE
            viewLine!!.visibility = View.GONE
            btnSubmit!!.background = ContextCompat.getDrawable(
                mContext!!, R.drawable.bg_dialog_submit_white_2
            )
        }
    }

    /**
     * 创建建造者类
     */
    class Builder(mContext: Context) {
        /**
         * Created in init, so it stays non-null until dismiss() clears it.
         */
        private var mDialog: MessageDialog? = null

        init {
            mDialog = MessageDialog(mContext)
        }

        /**
         * 设置标题
         *
         * @param title
         * @return
         */
        fun setTitle(title: String): Builder {
            mDialog!!.setTitle(title)
            return this
        }

        /**
         * 设置对话框内容
         *
         * @param message
         * @return
         */
        fun setMessage(message: String): Builder {
            mDialog!!.setContent(message)
            return this
        }

        fun setMessage(message: Spanned): Builder {
            mDialog!!.setContent(message)
            return this
        }

        fun setHintCancel(cancelable: Boolean): Builder {
            mDialog!!.hideCancel(cancelable)
            return this
        }

        fun setSubmitBg(color: Int): Builder {
            mDialog!!.setSubmitBg(color)
            return this
        }

        /**
         * 设置确定按钮
         *
         * @param commitStr
         * @param onClickListener
         * @return
         */
        fun setCommit(
                commitStr: String, onClickListener: OnClickListener
        ): Builder {
            // Wraps the callback so it receives this Builder rather than the clicked View. Tapping
            // does not dismiss the dialog by itself, so the handler must call dismiss() if the
            // dialog should close.
            mDialog!!.setPositiveButton(commitStr, View.OnClickListener { onClickListener.onClick(this@Builder) })
            return this
        }

        /**
         * 设置取消按钮
         *
         * @param cancelStr
         * @param onClickListener
         * @return
         */
        fun setCancel(
                cancelStr: String, onClickListener: OnClickListener
        ): Builder {
            mDialog!!.setCancelButton(
                cancelStr, View.OnClickListener { onClickListener.onClick(this@Builder) })
            return this
        }


        /**
         * 设置对话框是否禁止取消（为true时同时屏蔽返回键）
         *
         * @param cancelable
         * @return
         */
        fun setCancelable(cancelable: Boolean): Builder {
            // true installs the back-consuming key listener again; false leaves the one set in
            // init in place.
            if (cancelable) {
                mDialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        true
                    } else {
                        false
                    }
                })
            }
            // The flag is inverted here, so passing true makes the platform dialog non-cancelable.
            mDialog!!.setCancelable(!cancelable)
            return this
        }

        /**
         * 显示dialog
         */
        fun show() {
            mDialog!!.show()
        }

        /**
         * Clearing mDialog turns a second dismiss() into a no-op and makes getDialog() return
         * null.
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

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface OnClickListener {
        fun onClick(builder: Builder?)
    }

}
