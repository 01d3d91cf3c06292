/*
 * Shows a privacy-agreement dialog whose message contains a tappable, recolored policy title that
 * opens an in-app web page. The Builder creates the dialog at once, sets up the message text in
 * its init block, and lets callers attach commit and cancel actions before calling show. The back
 * key is swallowed, so only the button handlers can close the dialog. After dismiss the Builder
 * drops its reference, and getDialog then returns null.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.ui.web.WebViewActivity

class UserAgreeDialog(context: Context) : Dialog(context, R.style.AgreeDialogStyle) {

    private lateinit var mContentView: View
    private lateinit var tvMessage: TextView
    private lateinit var btn_submit: TextView
    private lateinit var btn_cancel: TextView

    init {
        init(context)
    }

    private fun init(context: Context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_user_agree, null, false)
        tvMessage = mContentView.findViewById(R.id.tv_message)
        btn_submit = mContentView.findViewById(R.id.btn_know)
        // The cancel button id comes from the io.rong.imkit R class, not the app's own R, so
        // dialog_user_agree must contain a view with that id.
        btn_cancel = mContentView.findViewById(io.rong.imkit.R.id.btn_cancel)
        // 拦截返回键，不允许直接关闭
        setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                // Returning true marks the back key as handled, so the dialog stays open; other
                // keys return false and get default handling.
                KeyEvent.KEYCODE_BACK -> true
                else -> false
            }
        }
        setContentView(mContentView)
    }

    private fun setPositiveButton(onClickListener: View.OnClickListener) {
        btn_submit.setOnClickListener(onClickListener)
    }

    private fun setCancelButton(onClickListener: View.OnClickListener) {
        btn_cancel.setOnClickListener(onClickListener)
    }

    interface OnClickListener {
        fun onClick(builder: Builder)
    }

    class Builder(mContext: Context) {
        /**
         * Nullable so dismiss can release the dialog; the other Builder methods assert non-null
         * and are only valid before dismiss.
         */
        private var mDialog: UserAgreeDialog? = UserAgreeDialog(mContext)

        init {
            // The span range runs from the first 《 up to and including the first 》, because
            // setSpan's end index is exclusive; if 《 sits at index i and 》 at j, the range is [i,
            // j+1).
            val style = SpannableStringBuilder("感谢您使用示例应用！我们非常重视您的个人信息和隐私保护。为了更好地保护您的个人权益，在使用我们的产品前，请务必仔细阅读《隐私政策》内的所有条款。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务。")
            style.setSpan(object :ClickableSpan(){
                override fun onClick(widget: View) {
                    WebViewActivity.launch(mContext,"https://app.example/mobile.html#/privacy","隐私政策")
                }
            }, style.indexOf("《"), style.indexOf("》")+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // An UnderlineSpan subclass over the same range; its draw state sets the link color
            // and turns underlining off.
            style.setSpan(object :UnderlineSpan(){
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#556FA3")
                    ds.isUnderlineText = false
                }
            }, style.indexOf("《"), style.indexOf("》")+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mDialog!!.tvMessage.text = style
            // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the
            // policy title would not respond.
            mDialog!!.tvMessage.movementMethod = LinkMovementMethod.getInstance()
        }

        fun setCommit(onClickListener: () -> Unit): Builder {
            // The wrapped listener only runs the lambda and does not close the dialog, so the
            // caller must call dismiss.
            mDialog!!.setPositiveButton(View.OnClickListener { onClickListener() })
            return this
        }

        fun setCancel(onClickListener: () -> Unit): Builder {
            mDialog!!.setCancelButton(View.OnClickListener { onClickListener() })
            return this
        }

        fun show() {
            mDialog!!.show()
        }

        fun dismiss() {
            // A second call finds mDialog null and does nothing.
            if (mDialog != null) {
                mDialog?.dismiss()
                mDialog = null
            }
        }

        fun getDialog(): Dialog? {
            return mDialog
        }
    }
}
