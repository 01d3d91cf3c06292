/*
 * Drives the verification-code login screen, where the user requests a code for a phone number and
 * then logs in with the phone and code through a LoginPresenter that answers via the LoginView
 * callbacks. The presenter is created in onViewAttach and every click handler dereferences it with
 * !!, so no button may fire before then. A successful send disables the send button and runs a
 * countdown whose finish re-enables it; the timer is created once and cancelled in onDestroy.
 * Login is attempted only while the agreement notice is selected.
 */
package com.selnevel.www.ui.mine.login

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.annotation.NonNull
import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.presenter.LoginPresenter
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.web.WebViewActivity
import com.selnevel.www.utils.TimeCountHelper
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.fragment_login_code.*

/**
 * 验证码登录
 */

class LoginCodeFragment : BaseFragment(), LoginPresenter.LoginView {
    private var mPresenter: LoginPresenter? = null
    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter = LoginPresenter()
        mPresenter?.attachView(mActivity, this)
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_login_code
    }

    override fun initView(view: View) {
        // The 19-character notice puts the register-agreement title at offsets 8 to 12 and the
        // privacy title at 15 to 19, which the length-relative span ranges below pick out.
        val spannableString = SpannableStringBuilder("登录即同意 用户注册协议 及 隐私政策")
        val colorSpan: ForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#51ABF9"))
        spannableString.setSpan(
            colorSpan,
            spannableString.length - 4,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            colorSpan,
            spannableString.length - 11,
            spannableString.length - 7,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The privacy link spans 19-4=15 to 19; the LinkMovementMethod set below is what lets
        // these ClickableSpans receive taps.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(@NonNull widget: View) {
                //点击事件
                WebViewActivity.launch(mActivity, "https://app.example/mobile.html#/law", "法律声明与隐私政策")
            }
        }, spannableString.length - 4, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // The register link spans 19-11=8 to 19-7=12, covering only the four characters of the
        // agreement title.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(@NonNull widget: View) {
                //点击事件
                WebViewActivity.launch(mActivity, "https://app.example/mobile.html#/register", "注册协议")
            }
        }, spannableString.length - 11, spannableString.length - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        layout_agree.text = spannableString

        layout_agree.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initListener() {
        super.initListener()
        btn_send_code.setOnClickListener {
            mPresenter!!.sendMsg(edt_phone.text.toString().trim())
        }
        // The agreement notice doubles as the consent checkbox: its selected state is what the
        // login handler checks.
        layout_agree.setOnClickListener {
            layout_agree.isSelected = !layout_agree.isSelected
        }
        btn_register.setOnClickListener {
            RegisterActivity.launch(mActivity)
        }
        btn_login.setOnClickListener {
            if (!layout_agree.isSelected) {
                CustomToast(mActivity, getString(R.string.login_agree)).show()
                return@setOnClickListener
            }
            // Phone and code are only trimmed here before being handed to the presenter.
            mPresenter!!.loginCode(
                edt_phone.text.toString().trim(),
                edt_code.text.toString().trim())
        }
    }

    override fun sendMsgSuccess(bean: BaseBean<*>) {
        // Both "00" and "0" count as success; any other code leaves the button as it is so the
        // user can try again.
        when (bean.code) {
            "00", "0" -> {
                CustomToast(
                    MyApplication.application,
                    "发送成功"
                ).show()
                btn_send_code.isEnabled = false
                btn_send_code.setTextColor(ContextCompat.getColor(mActivity, R.color.color_CCCCCC))
                // The helper and its listener are built once and reused, so a later resend only
                // restarts the same countdown.
                if (mTimeCountHelper == null) {
                    mTimeCountHelper = TimeCountHelper.newInstance()
                        .setTimeCountListener(object : TimeCountHelper.TimeCountListener {
                            override fun onChange(millisUntilFinished: Long) {
                                btn_send_code.text = "${millisUntilFinished}秒"
                            }

                            override fun onFinish() {
                                initCodeBtn()
                            }

                        })
                }
                mTimeCountHelper?.start()
            }
            else -> {

            }
        }
    }

    override fun showDataSuccess(data: Any) {
        // Only a LoginBean result is acted on; any other payload is ignored without feedback.
        if (data is LoginBean) {
            CustomToast(MyApplication.application, "登录成功").show()
            GlobalParam.loginSuccess(data)
            MainActivity.launch(mActivity)
            mActivity.finish()
        }
    }

    override fun showDataError(str: String) {
        // An empty error message falls back to a generic login-failed text.
        CustomToast(MyApplication.application, str.ifEmpty { "登录失败" }).show()
    }

    // Restores the send button to its enabled, labelled and coloured state after the countdown
    // ends.
    private fun initCodeBtn() {
        btn_send_code.isEnabled = true
        btn_send_code.text = "获取验证码"
        btn_send_code.setTextColor(ContextCompat.getColor(mActivity, R.color.color_7679CC))
    }

    private var mTimeCountHelper: TimeCountHelper? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running countdown so its callbacks stop touching this fragment's views after
        // destruction.
        mTimeCountHelper?.cancel()
    }
}
