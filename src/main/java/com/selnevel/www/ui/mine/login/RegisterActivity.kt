/*
 * Drives a phone-number registration screen. The user requests an SMS code, fills in their name,
 * workplace and post, ticks an agreement line and submits. The two requests go to a
 * LoginPresenter, which reports back through the LoginView callbacks on this activity. A
 * successful code request starts a TimeCountHelper countdown that locks the send button until it
 * finishes. A successful registration closes the screen. onDestroy cancels the countdown.
 */
package com.selnevel.www.ui.mine.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.presenter.LoginPresenter
import com.selnevel.www.ui.web.WebViewActivity
import com.selnevel.www.utils.TimeCountHelper
import com.selnevel.www.widget.CustomToast

/**
 * Acts both as the screen and as the view that LoginPresenter calls back with send-code and
 * register results.
 */
class RegisterActivity: BaseUiActivity(), LoginPresenter.LoginView {

    /**
     * Created in onViewAttach and dereferenced with !! in every click handler, so it must be set
     * before any of those handlers can fire.
     */
    private var mPresenter: LoginPresenter?=null
    /**
     * Built lazily on the first successful code send and reused for every later countdown.
     */
    private var mTimeCountHelper:TimeCountHelper?=null

    companion object{
        fun launch(context: Context){
            context.startActivity(Intent(context,RegisterActivity::class.java))
        }
    }

    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter= LoginPresenter()
        // Attaches this activity as the callback target, so that sendMsgSuccess, showDataSuccess
        // and showDataError receive the presenter's results.
        mPresenter!!.attachView(this,this)

    }

    /**
     * Builds the agreement line as a 20-character spanned string with two clickable document
     * titles.
     */
    override fun initView() {
        val ss = SpannableStringBuilder("同意《注册协议》及《法律声明与隐私政策》")
        val span = ForegroundColorSpan(Color.parseColor("#333333"))
        ss.setSpan(span,ss.length -11,ss.length ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(span,ss.length -20 ,ss.length -12 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(object:ClickableSpan(){
            override fun onClick(widget: View) {
                // Opens the privacy and legal statement page in the in-app web view.
                WebViewActivity.launch(this@RegisterActivity,"https://app.example/mobile.html#/law","隐私政策")
            }
        },ss.length -11,ss.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(object:ClickableSpan(){
            override fun onClick(widget: View) {
                WebViewActivity.launch(this@RegisterActivity,"https://app.example/mobile.html#/register","注册协议")
            }
        },ss.length -18,ss.length - 12,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.layout_agree).text = ss
        // Without LinkMovementMethod, the ClickableSpans would not receive touches.
        findViewById<TextView>(R.id.layout_agree).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.btn_send_code).setOnClickListener {
            mPresenter!!.sendMsg(findViewById<AppCompatEditText>(R.id.edt_phone).text.toString().trim())
        }
        // The selected state of the agreement line acts as the checkbox that the submit handler
        // reads.
        findViewById<TextView>(R.id.layout_agree).setOnClickListener {
            findViewById<TextView>(R.id.layout_agree).isSelected = !findViewById<TextView>(R.id.layout_agree).isSelected
        }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // Only the agreement toggle is checked here. Empty fields are passed to the presenter
            // unchanged, after trimming.
            if(!findViewById<TextView>(R.id.layout_agree).isSelected){
                CustomToast(this,getString(R.string.login_agree)).show()
                return@setOnClickListener
            }
            mPresenter!!.register(findViewById<AppCompatEditText>(R.id.edt_phone).text.toString().trim(),
                    findViewById<AppCompatEditText>(R.id.edt_code).text.toString().trim(),
                    findViewById<AppCompatEditText>(R.id.edt_name).text.toString().trim(),
                    findViewById<AppCompatEditText>(R.id.edit_hospital).text.toString().trim(),
                    findViewById<AppCompatEditText>(R.id.edit_post).text.toString().trim())
        }
        // The name, phone and code fields share the same watcher logic, re-evaluating the submit
        // button's look after each edit.
        findViewById<AppCompatEditText>(R.id.edt_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                selectorBtn()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<AppCompatEditText>(R.id.edt_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                selectorBtn()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<AppCompatEditText>(R.id.edt_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                selectorBtn()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Marks submit as selected only when name, phone and code all have at least one character.
     * Untrimmed text is counted, so a field holding only spaces still counts as filled. The
     * hospital and post fields are not considered.
     */
    private fun selectorBtn() {
        findViewById<TextView>(R.id.btn_submit).isSelected = findViewById<AppCompatEditText>(R.id.edt_name).text.toString().length > 0 && findViewById<AppCompatEditText>(R.id.edt_phone).text.toString().length > 0 && findViewById<AppCompatEditText>(R.id.edt_code).text.toString().length > 0

    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_register
    }

    override fun getToolbarTitle(): String {
        return "注册"
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun sendMsgSuccess(bean: BaseBean<*>) {
        CustomToast(MyApplication.getApplication(),"发送成功").show()
        // Disabling the button blocks repeat requests until onFinish in the countdown calls
        // initCodeBtn.
        findViewById<TextView>(R.id.btn_send_code).isEnabled = false
        findViewById<TextView>(R.id.btn_send_code).setTextColor(ContextCompat.getColor(this,R.color.color_B3C0C7))
        // The listener is attached only once, when the helper is first created. Later successes
        // just restart the same helper.
        if(null == mTimeCountHelper){
            mTimeCountHelper = TimeCountHelper.newInstance().setTimeCountListener(object:TimeCountHelper.TimeCountListener{
                override fun onChange(seconds: Long) {
                    // Each tick replaces the button label with the remaining seconds.
                    findViewById<TextView>(R.id.btn_send_code).text = "$seconds"+"秒后重试"
                }

                override fun onFinish() {
                    initCodeBtn()
                }

            })
        }
        // Runs after every successful send, including the first one.
        mTimeCountHelper?.start()
    }


    override fun showDataSuccess(data: Any) {
        CustomToast(MyApplication.getApplication(),"注册成功").show()
        // Closes the screen after a successful registration, returning to whatever launched it.
        finish()
    }

    override fun showDataError(str: String) {
        // An empty message from the presenter falls back to the generic registration-failure text.
        CustomToast(MyApplication.getApplication(),
            if(str.isEmpty()){
                "注册失败"
            }else{
                str
            }
        ).show()
    }

    /**
     * Restores the send button's enabled state, default label and active colour when the countdown
     * ends.
     */
    private fun initCodeBtn(){
        findViewById<TextView>(R.id.btn_send_code).isEnabled = true
        findViewById<TextView>(R.id.btn_send_code).text = "获取验证码"
        findViewById<TextView>(R.id.btn_send_code).setTextColor(ContextCompat.getColor(this,R.color.color_20B8BA))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks no longer update this activity's views after it is
        // destroyed.
        mTimeCountHelper?.cancel()
    }

}
