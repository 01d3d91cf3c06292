/*
 * Drives the password login screen, passing phone and password to a LoginPresenter that answers
 * through the LoginView callbacks. The presenter is created in onViewAttach and the login handler
 * dereferences it with !!, so that must run first. The agreement notice carries the same two links
 * and consent toggle as the code-login screen, and login is refused until it is selected. On
 * success the session is stored through GlobalParam and the main screen replaces this one.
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

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseFragment
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.presenter.LoginPresenter
import com.selnevel.www.ui.MainActivity
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.ui.web.WebViewActivity
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.fragment_login_password.*

/**
 * 密码登录
 */

class LoginPswFragment : BaseFragment(),LoginPresenter.LoginView {

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_login_password
    }

    private var mPresenter: LoginPresenter? = null
    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter = LoginPresenter()
        mPresenter?.attachView(mActivity, this)
    }

    override fun initView(view: View) {
        // The offsets assume the 19-character notice: 15 to 19 is the privacy title and 8 to 12
        // the register-agreement title.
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
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(@NonNull widget: View) {
                //点击事件
                WebViewActivity.launch(mActivity, "https://app.example/mobile.html#/law", "法律声明与隐私政策")
            }
        }, spannableString.length - 4, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(@NonNull widget: View) {
                //点击事件
                WebViewActivity.launch(mActivity, "https://app.example/mobile.html#/register", "注册协议")
            }
        }, spannableString.length - 11, spannableString.length - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        layout_agree.text = spannableString
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        layout_agree.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initListener() {
        super.initListener()
        // Tapping the notice toggles its selected state, which serves as the consent flag.
        layout_agree.setOnClickListener {
            layout_agree.isSelected = !layout_agree.isSelected
        }
        btn_login.setOnClickListener {
            if (!layout_agree.isSelected) {
                CustomToast(mActivity,getString(R.string.login_agree)).show()
                return@setOnClickListener
            }
            // Inputs are only trimmed before being handed to the presenter.
            mPresenter!!.loginPassword(edt_phone.text.toString().trim(),edt_password.text.toString().trim())
        }
        // Forgotten passwords are handled by SettingPasswordActivity rather than on this screen.
        btn_forget_pws.setOnClickListener {
            SettingPasswordActivity.launch(mActivity)
        }
        btn_register.setOnClickListener {
            RegisterActivity.launch(mActivity)
        }
    }

    // This screen never calls sendMsg, so there is no code-sent reply to handle.
    override fun sendMsgSuccess(bean: BaseBean<*>) {

    }

    // The cast has no type check, so any payload other than LoginBean throws here.
    override fun showDataSuccess(data: Any) {
        CustomToast(MyApplication.application,"登录成功").show()
        GlobalParam.loginSuccess(data as LoginBean)
        MainActivity.launch(mActivity)
        mActivity.finish()
    }

    override fun showDataError(str: String) {
        // An empty error message falls back to a generic login-failed text.
        CustomToast(MyApplication.application,str.ifEmpty { "登录失败" }).show()
    }

}
