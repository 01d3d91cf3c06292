/*
 * Shows a modal dialog with a doctor's name and masked phone, plus a field for an SMS verification
 * code. The constructor inflates the layout and wires the get-code button. The nested Builder then
 * fills in the name and phone and attaches the submit and cancel handlers before show(). Tapping
 * get-code sends the stored phone to the message API; on success, sendCode runs a countdown that
 * keeps the button disabled until initCodeBtn restores it. The back key is swallowed, so it cannot
 * close the dialog.
 */
package com.selnevel.www.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.http.ApiManager
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.utils.TimeCountHelper

import com.selnevel.www.http.rx.subscribeOnMain

class AccountCodeDialog : Dialog {
    //内容视图
    private var mContentView: View? = null

    //医生姓名、手机号文本
    private var tvDoctorName: TextView? = null
    private var tvDoctorPhone: TextView? = null

    //关闭按钮
    private var btnCancel: ImageButton? = null

    //保存按钮
    private var btnSubmit: TextView? = null

    var editCode: EditText? = null

    private var btnGetCode: TextView? = null

    /**
     * Raw phone stored by setPhone. The view only shows the masked form, but this unmasked value
     * is what the code request sends.
     */
    private var mPhone: String? = null
    private var mTimeCountHelper: TimeCountHelper? = null
    private var mContext: Context? = null


    /**
     * Applies the DhDialogStyle theme and builds every view at once, so the Builder's setters can
     * reach the views right after construction.
     */
    constructor(context: Context) : super(context, R.style.DhDialogStyle) {
        this.mContext = context
        init(context)
    }

    @SuppressLint("RestrictedApi")
    private fun init(context: Context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_account_code, null, false)

        val layout = mContentView!!.findViewById<ConstraintLayout>(R.id.layout_content)

        tvDoctorName = mContentView!!.findViewById(R.id.tv_doctor_name)
        tvDoctorPhone = mContentView!!.findViewById(R.id.tv_doctor_phone)

        btnCancel = mContentView!!.findViewById(R.id.btn_cancel)

        btnSubmit = mContentView!!.findViewById(R.id.btn_submit)

        editCode = mContentView!!.findViewById(R.id.edit_code)
        btnGetCode = mContentView!!.findViewById(R.id.btn_get_code)

//屏蔽返回键
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }

        // Fixes the card width at 320dp, converted to pixels for the current screen density.
        layout.layoutParams.width = ScreenUtil.dip2px(mContext, 320f)


        btnGetCode?.setOnClickListener {
            val map: HashMap<String, Any> = HashMap()
            // Falls back to an empty value when setPhone was never called.
            map["phone"] = mPhone ?: ""
            val observable = ApiManager.apiService.sendMsg(map)
            // On success the countdown starts; on failure the error callback's value is shown as a
            // toast and the button stays enabled.
            observable.subscribeOnMain(mContext!!, onSuccess = {
                sendCode()
            }) {
                CustomToast(mContext, it).show()
            }
        }

        setContentView(mContentView!!)
    }


    private fun setPositiveButton(onClickListener: View.OnClickListener?) {
        btnSubmit!!.setOnClickListener(onClickListener)
    }

    private fun setCancelButton(onClickListener: View.OnClickListener?) {
        btnCancel!!.setOnClickListener(onClickListener)
    }

    private fun setPhone(phone: String) {
        mPhone = phone
        tvDoctorPhone!!.text = CommonUtil.getEncryPhone(phone)
    }

    private fun setName(name: String) {
        tvDoctorName!!.text = name
    }

    internal fun sendCode() {
        // Disabling the button and greying its background blocks repeated code requests while the
        // countdown runs.
        btnGetCode!!.isEnabled = false
        btnGetCode!!.background = ContextCompat.getDrawable(mContext!!, R.drawable.btn_c8cbcc_cancel)
        // Each call builds a new TimeCountHelper and replaces the stored reference. onChange
        // relabels the button with the remaining seconds, and onFinish re-enables it.
        mTimeCountHelper = TimeCountHelper.newInstance().setTimeCountListener(object : TimeCountHelper.TimeCountListener {
            override fun onChange(aLong: Long) {
                btnGetCode!!.text = "" + aLong + "秒后重试"
            }

            override fun onFinish() {
                initCodeBtn()
            }
        })
        mTimeCountHelper?.start()
    }

    private fun initCodeBtn() {
        btnGetCode!!.isEnabled = true
        btnGetCode!!.text = "获取验证码"
        btnGetCode!!.background = ContextCompat.getDrawable(mContext!!, R.drawable.btn_submit)
    }


    /**
     * Registers the listener and, if a countdown has been started, cancels it at the moment of
     * this call.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        if (mTimeCountHelper != null)
            mTimeCountHelper!!.cancel()
    }

    /** 自定义的Dialog生成器*/
    class Builder(mContext: Context) {

        /**
         * Created eagerly in init, so every setter can use it with !! until dismiss clears it.
         */
        private var mDialog: AccountCodeDialog? = null

        init {
            mDialog = AccountCodeDialog(mContext)
        }


        /**
         * 姓名
         * @param name 医生姓名
         */
        fun setName(name: String): Builder {
            this.mDialog!!.setName(name)
            return this
        }

        /**
         * 手机号
         * @param phone 手机号
         */
        fun setPhone(phone: String): Builder {
            this.mDialog!!.setPhone(phone)
            return this
        }

        /**
         * 保存按钮
         *
         */
        fun setCommit(onClickListener: (String, AccountCodeDialog?) -> Unit): Builder {
            this.mDialog!!.setPositiveButton(View.OnClickListener
            {
                // An empty code field shows a toast and returns without calling the caller's
                // handler.
                val text = mDialog?.editCode?.text
                if ("$text".isEmpty()) {
                    CustomToast(MyApplication.application, "请输入验证码").show()
                    return@OnClickListener
                }
                // Passes the entered text and the dialog, so closing the dialog after checking the
                // code is left to the caller.
                onClickListener(mDialog?.editCode?.text.toString(), this.mDialog)
            })
            return this
        }

        /**
         * 取消按钮
         *
         */
        fun setCancel(onClickListener: (AccountCodeDialog?) -> Unit): Builder {
            this.mDialog!!.setCancelButton(View.OnClickListener {
                onClickListener(this.mDialog)
            })
            return this
        }


        fun show() {
            this.mDialog!!.show()
        }

        /**
         * Dismisses the dialog and drops the reference, after which getDialog returns null.
         */
        fun dismiss() {
            if (mDialog != null) {
                this.mDialog!!.dismiss()
                this.mDialog = null
            }
        }

        fun getDialog(): Dialog? {
            return this.mDialog
        }

    }
}
