/*
 * Runs the login screen, where the user signs in with a phone number and either an SMS code or a
 * password. The presenter is created in onViewAttach and released in onViewDetach, and every click
 * handler that calls it assumes it exists in between. Button taps send the trimmed input to the
 * presenter, and its answers come back through sendMsgSuccess, showDataSuccess and showDataError.
 * Two pieces of screen state steer the flow: isLoginCode picks which login call is made, and the
 * selected state of layout_agree must be set before any login is attempted.
 */
package com.selnevel.www.ui.mine.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.AppConfig
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.presenter.LoginPresenter
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.web.WebViewActivity
import com.selnevel.www.utils.AppManager
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.utils.SharedPreferencesUtil
import com.selnevel.www.utils.StatusBarUtil
import com.selnevel.www.utils.TimeCountHelper
import com.selnevel.www.widget.CustomToast

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginPresenter.LoginView {

    companion object {
        /**
         * Starts the screen from the given context with a plain explicit intent and no extra data.
         */
        fun launch(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Lives only between onViewAttach and onViewDetach; the listeners dereference it with !!, so a
    // tap outside that window would throw.
    private var mPresenter: LoginPresenter? = null

    /**
     * 是否为验证码登录
     */
    private var isLoginCode = true;

    // Created on the first successful code send and reused for later sends, so only one countdown
    // listener is ever attached.
    private var mTimeCountHelper: TimeCountHelper? = null

    //测试启用字段
    var count = 0;

    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter = LoginPresenter()
        mPresenter?.attachView(this, this)
    }

    override fun onViewDetach() {
        super.onViewDetach()
        mPresenter?.detachView()
        mPresenter = null
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, layout_toolbar)
        // The span offsets below count back from the end of this 20-character string: 2 to 8
        // covers 《注册协议》 and 9 to 20 covers 《法律声明与隐私政策》. Changing the text means recomputing all
        // four offsets.
        val str = "同意《注册协议》及《法律声明与隐私政策》"
        //第一段协议下标
        val startIndexFirst = str.length - 18
        val endIndexFirst = str.length - 12
        //第二段协议下标
        val startIndexSecond = str.length - 11
        val endIndexSecond = str.length
        val ss = SpannableStringBuilder(str)
        val clickableSpanFirst = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 点击后的逻辑操作
                WebViewActivity.launch(this@LoginActivity, "https://docs.example/mobile.html#/register", "注册协议")
            }
        }
        val clickableSpanSecond = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 点击后的逻辑操作
                WebViewActivity.launch(this@LoginActivity, "https://docs.example/mobile.html#/law", "法律声明与隐私政策")
            }
        }
        ss.setSpan(clickableSpanFirst, startIndexFirst, endIndexFirst, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(clickableSpanSecond, startIndexSecond, endIndexSecond, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // These spans cover the same ranges as the clickable ones and restyle them with a dark
        // grey color and no underline.
        val underlineSpanFirst = object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                //设置文字颜色
                ds.color = Color.parseColor("#333333")
                // 去掉下划线
                ds.isUnderlineText = false
            }
        }
        val underlineSpanSecond = object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                //设置文字颜色
                ds.color = Color.parseColor("#333333")
                // 去掉下划线
                ds.isUnderlineText = false
            }
        }
        ss.setSpan(underlineSpanFirst, startIndexFirst, endIndexFirst, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(underlineSpanSecond, startIndexSecond, endIndexSecond, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        layout_agree.text = ss;
        // 设置可点击,没有这句点击事件不起作用
        layout_agree.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initListener() {
        super.initListener()
        edt_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The text is trimmed first, so a password of only spaces still hides the clear
                // button.
                if (s.toString().trim().isEmpty()) {
                    btn_clear_psw.visibility = View.GONE
                } else {
                    btn_clear_psw.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        btn_login_psw.setOnClickListener {
            // The mode starts as code login, and each tap flips it. The button label always names
            // the other mode, and the field of the mode being shown is cleared.
            isLoginCode = !isLoginCode
            if (isLoginCode) {
                btn_login_psw.text = "密码登录"
                edt_code.setText("")
                layout_login_code.visibility = View.VISIBLE
                layout_login_psw.visibility = View.GONE
            } else {
                btn_login_psw.text = "验证码登录"
                edt_password.setText("")
                layout_login_code.visibility = View.GONE
                layout_login_psw.visibility = View.VISIBLE
            }
        }
        btn_send_code.setOnClickListener {
            //发送验证码
            mPresenter!!.sendMsg(edt_phone.text.toString().trim())
        }
        layout_agree.setOnClickListener { //勾选协议
            layout_agree.isSelected = !layout_agree.isSelected
        }
        btn_register.setOnClickListener {
            RegisterActivity.launch(this)
        }
        btn_clear_psw.setOnClickListener {
            edt_password.setText("")
        }
        btn_forget_pws.setOnClickListener {
            SettingPasswordActivity.launch(this)
        }
        btn_open_psw.setOnClickListener {
            // Selected means the password is shown as plain text. The selection is then moved back
            // to the end so the cursor stays after the last character when the transformation
            // changes.
            btn_open_psw.isSelected = !btn_open_psw.isSelected
            if (btn_open_psw.isSelected) {
                edt_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edt_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            edt_password.setSelection(edt_password.text.toString().length)
        }
        btn_login.setOnClickListener {
            // Nothing is sent until the agreement toggle is selected. isLoginCode then decides
            // whether the phone is paired with the code field or the password field, both trimmed.
            if (!layout_agree.isSelected) {
                CustomToast(this@LoginActivity, getString(R.string.login_agree)).show()
                return@setOnClickListener;
            }
            if (isLoginCode) {//验证码登录
                mPresenter!!.loginCode(edt_phone.text.toString().trim(), edt_code.text.toString().trim())
            } else { //密码登录
                mPresenter!!.loginPassword(edt_phone.text.toString().trim(), edt_password.text.toString().trim())
            }
        }
        btn_cancel.setOnClickListener {
            onBackPressed()
        }
        btn_close_phone_hint.setOnClickListener {
            layout_phone_hint.visibility = View.GONE
        }
        layout_phone_hint.setOnClickListener {
            layout_phone_hint.visibility = View.GONE;
            // Fills the phone field with the remembered number and puts the cursor at its end.
            edt_phone.setText(GlobalParam.loginPhone)
            edt_phone.setSelection(edt_phone.text.toString().length)
        }
        edt_phone.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The hint only appears while the phone field has focus and a previous login
                // number is stored; losing focus always hides it.
                if (GlobalParam.loginPhone.isNotEmpty()) {
                    // 展示上次登录的手机号码
                    layout_phone_hint.visibility = View.VISIBLE;
                    tv_hint_phone.text = GlobalParam.loginPhone;
                } else {
                    layout_phone_hint.visibility = View.GONE;
                }
            } else {
                layout_phone_hint.visibility = View.GONE;
            }
        }
        //用于正式服测试环境调整逻辑，非工作需要，请勿随意调整
        btn_check_dev.setOnClickListener {
            // When the build is already in debug mode, taps are ignored. Otherwise taps one to six
            // only count. On the seventh tap the stored debug flag is inverted, the count resets
            // to 0, a toast reports the new environment, and the app exits after 1000 ms.
            if (AppConfig.debug) {
                return@setOnClickListener
            }
            if (count >= 8) {
                return@setOnClickListener
            }
            count++
            if (count == 7) {
                SharedPreferencesUtil.setDebug(this@LoginActivity, !SharedPreferencesUtil.isDebug(this))
                count = 0
                if (SharedPreferencesUtil.isDebug(this)) {
                    CustomToast(this@LoginActivity, "设置测试环境成功").show()
                } else {
                    CustomToast(this@LoginActivity, "设置正式环境成功").show()
                }
                RxTimerUtil.postDelay(1000) {
                    AppManager.AppExit(this@LoginActivity)
                }
            }
        }
    }

    override fun sendMsgSuccess(bean: BaseBean<*>) {
        // Only the codes "0" and "00" count as a sent code; any other code leaves the button
        // unchanged. On success the button is disabled and greyed until the countdown finishes.
        if (bean.code == "0" || bean.code == "00") {
            CustomToast(MyApplication.application, "发送成功").show()
            btn_send_code.isEnabled = false
            btn_send_code.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.color_B3C0C7))
            if (mTimeCountHelper == null) {
                mTimeCountHelper = TimeCountHelper.newInstance().setTimeCountListener(object : TimeCountHelper.TimeCountListener {
                    // Each tick writes the remaining seconds into the button label.
                    override fun onChange(aLong: Long) {
                        btn_send_code.text = "${aLong}秒后重试"
                    }

                    override fun onFinish() {
                        // Re-enables the button and restores its label and color once the
                        // countdown ends.
                        initCodeBtn()
                    }
                })
            }
            // Called on every successful send, so the same helper is restarted rather than
            // replaced.
            mTimeCountHelper?.start()
        }
    }

    override fun showDataSuccess(data: Any) {
        //登录成功
        if (data is LoginBean) {
            CustomToast(MyApplication.application, "登录成功").show()
            //存储数据
            GlobalParam.loginSuccess(data)
            MainActivity.launch(this@LoginActivity)
            finish()
        }
    }

    override fun showDataError(str: String) {
        // An empty error message falls back to a generic login-failed text.
        CustomToast(MyApplication.application, if (str.isEmpty()) "登录失败" else str).show()
    }


    override fun attachLayoutRes(): Int {
        return R.layout.activity_login
    }

    private fun initCodeBtn() {
        // Restores the send-code button to its enabled, labelled and colored state after a
        // countdown.
        btn_send_code.isEnabled = true
        btn_send_code.text = "获取验证码"
        btn_send_code.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.color_20B8BA))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running countdown so its callbacks do not update this activity's views after
        // it is destroyed.
        mTimeCountHelper?.cancel()
    }
}
