/*
 * Builds a modal message dialog from one inflated layout, with a title, a body text and submit and
 * cancel buttons, and configures it through the nested Builder. The Builder creates the dialog at
 * once. Each of its setters forwards to a private setter on the dialog that edits the
 * already-inflated views, so calls take effect in the order they are made, and show() displays the
 * result. Button callbacks receive the Builder rather than the view, so a handler can call
 * dismiss() on it.
 */
package com.selnevel.www.widget

import android.app.Dialog
import android.content.Context
import android.text.Spanned
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selnevel.www.R

class MessageStrongDialog(context: Context) : Dialog(context,R.style.DhDialogStyle) {
    //mContentView 是自定义视图
    private var mContentView: View? = null
    private var viewLine: View? = null
    private var btnSubmit: TextView? = null
    private var btnCancel: TextView? = null
    private var tvTitle:TextView? = null
    private var tvContent:TextView? = null
    private var mContext: Context ? = null
    init {
        mContext = context
        init(context)
    }
    private fun init(context: Context) {
        // Views are looked up once here, and every later setter relies on these fields being
        // non-null, so each of the ids below must exist in the inflated layout.
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_message_2,null,false)
        viewLine = mContentView!!.findViewById(R.id.line_btn) as View
        btnCancel = mContentView!!.findViewById(R.id.btn_cancel) as TextView
        btnSubmit = mContentView!!.findViewById(R.id.btn_submit) as TextView
        tvTitle = mContentView!!.findViewById(R.id.tv_title) as TextView
        tvContent = mContentView!!.findViewById(R.id.tv_content) as TextView

        setCanceledOnTouchOutside(false)
        setContentView(mContentView!!)
    }
    private fun setPositiveButton(commitStr:String, onClickListener: View.OnClickListener) {
        btnSubmit!!.text = commitStr
        btnSubmit!!.setOnClickListener(onClickListener)
    }

    private fun setCancelButton(cancelStr:String, onClickListener: View.OnClickListener) {
        btnCancel!!.text = cancelStr
        btnCancel!!.setOnClickListener(onClickListener)
    }

    /**
     * Only a non-empty title changes the view; null or an empty string leaves its text and
     * visibility as the layout set them.
     */
    private fun setTitle(title:String?) {
        if (!title.isNullOrEmpty()){
            tvTitle!!.text = title
            tvTitle!!.visibility = View.VISIBLE
        }
    }

    private fun setContent(content:String?) {
        if (!content.isNullOrEmpty()){
            tvContent!!.text = content
            tvContent!!.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike the String overload, this sets styled text with no empty check and leaves the view's
     * visibility unchanged.
     */
    private fun setContent(content:Spanned) {
        tvContent!!.text = content
    }

    /**
     * color is a color resource id, resolved against the stored context and applied as the submit
     * button's text color.
     */
    private fun setSubmitBg(color:Int) {
        btnSubmit!!.setTextColor(ContextCompat.getColor(mContext!!,color))
    }

    /**
     * With true, the cancel button and its divider are hidden and the submit button gets a
     * different background; false changes nothing.
     */
    private fun hideCancel(cancelable: Boolean) {
        if (cancelable){
            btnCancel!!.visibility = View.GONE
            viewLine!!.visibility = View.GONE
            btnSubmit!!.background = ContextCompat.getDrawable(mContext!!,R.drawable.bg_dialog_submit_white_2)
        }
    }

    class Builder (mContext: Context){
        private var mDialog: MessageStrongDialog? = null
        init {
            mDialog = MessageStrongDialog(mContext)
        }
        fun setTitle(title:String):Builder{
            mDialog!!.setTitle(title)
            return this
        }
        fun setMessage(message:String):Builder{
            mDialog!!.setContent(message)
            return this
        }
        fun setMessage(message:Spanned):Builder{
            mDialog!!.setContent(message)
            return this
        }
        fun setHintCancel(cancelable: Boolean):Builder{
            mDialog!!.hideCancel(cancelable)
            return this
        }
        fun setSubmitBg(color: Int): Builder {
            mDialog!!.setSubmitBg(color)
            return this
        }

        fun setCommit(commitStr:String, onClickListener: OnClickListener):Builder{

            // The view listener is wrapped so the caller's callback receives this Builder, from
            // which it can dismiss the dialog.
            mDialog!!.setPositiveButton(commitStr, View.OnClickListener {
                onClickListener.onClick(this)
            })
            return this
        }
        fun setCancel(cancelStr:String, onClickListener: OnClickListener):Builder{

            mDialog!!.setCancelButton(cancelStr, View.OnClickListener {
                onClickListener.onClick(this)
            })
            return this
        }
        fun setCancelable(cancelable:Boolean):Builder{
            if(cancelable){
                mDialog!!.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
                mDialog!!.setCanceledOnTouchOutside(true)
            }
            mDialog!!.setCancelable(!cancelable)
            return this
        }
        fun show(){
            mDialog!!.show()
        }
        /**
         * The dialog reference is dropped after dismissing, so getDialog then returns null and no
         * other Builder call may follow; a second dismiss does nothing.
         */
        fun dismiss(){
            if (mDialog != null){
                mDialog!!.dismiss()
                mDialog = null
            }
        }

        fun getDialog():Dialog?{
            return mDialog
        }
    }

    interface OnClickListener{
        fun onClick(builder: Builder)
    }
}
