/*
 * Runs a screen where the user enters a phone number, a verification code and a new password, and
 * titles it for setting or for resetting a password based on the type extra. Text watchers on the
 * three fields update the submit button's selected state and the clear-password button. Clicks
 * pass the trimmed input to SetPasswordPresenter, which answers through sendMsgSuccess,
 * showDataSuccess or showDataError. The presenter exists only between onViewAttach and
 * onViewDetach, and the click handlers dereference it with !!. A successful code request disables
 * the send button and starts a countdown that re-enables it when it ends.
 */
package com.selnevel.www.ui.mine.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.core.content.ContextCompat

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.base.bean.BaseBean
import com.selnevel.www.presenter.SetPasswordPresenter
import com.selnevel.www.utils.TimeCountHelper
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.activity_setting_password.*

class SettingPasswordActivity : BaseUiActivity(), SetPasswordPresenter.LoginView {
    // Created in onViewAttach and cleared in onViewDetach; a click outside that window would throw
    // on the !! dereference.
    private var mPresenter: SetPasswordPresenter? = null
    // Built on the first accepted code request and reused for later ones; onDestroy cancels it.
    private var mTimeCountHelper: TimeCountHelper? = null
    // Read once on first access; when the extra is missing it is 0, and any value other than 1
    // gets the forgot-password title.
    private val type: Int by lazy {
        intent.getIntExtra("type", 0)
    }

    override fun attachChildLayoutRes() = R.layout.activity_setting_password
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarBgColor() = R.color.white
    override fun getToolbarTitleColor() = R.color.color_323232
    override fun getToolbarTitle(): String {
        return when (type) {
            1 -> {
                "设置密码"
            }
            else -> {
                "忘记密码"
            }
        }
    }

    override fun onViewAttach() {
        super.onViewAttach()
        mPresenter = SetPasswordPresenter()
        mPresenter!!.attachView(this, this)
    }

    override fun onViewDetach() {
        super.onViewDetach()
        mPresenter!!.detachView()
        mPresenter = null
    }

    override fun initView() {
    }

    override fun initListener() {
        super.initListener()
        // Uses trimmed text, so input of only spaces keeps the clear button hidden. A second
        // watcher added below on the same field also runs on each change.
        edt_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                btn_clear_psw.visibility = if (editable.toString().trim().isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        btn_open_psw.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selected state doubles as the visibility flag: selected shows the password
                // as plain text, unselected masks it.
                btn_open_psw.isSelected = !btn_open_psw.isSelected
                edt_password.transformationMethod = if (btn_open_psw.isSelected) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor to the end of the text after the display mode changes.
                edt_password.setSelection(edt_password.text.toString().length)
            }
        })
        btn_clear_psw.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                edt_password.setText("")
            }
        })
        btn_send_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPresenter!!.sendMsg(edt_phone.text.toString().trim())
            }

        })
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The arguments are phone, password, code in that order, each trimmed.
                mPresenter!!.setPassword(
                    edt_phone.text.toString().trim(), edt_password.text.toString().trim(),
                    edt_code.text.toString().trim())
            }
        })
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                selectorBtn()
            }

        })
        edt_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                selectorBtn()
            }

        })
        edt_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                selectorBtn()
            }

        })
    }

    // Checks untrimmed text, so a field holding only spaces counts as filled here even though
    // submit sends it trimmed to empty.
    private fun selectorBtn() {
        btn_submit.isSelected =
            (edt_phone.text.toString().isNotEmpty() && edt_code.text.toString().isNotEmpty() && edt_password.text.toString()
                .isNotEmpty())
    }

    override fun sendMsgSuccess(bean: BaseBean<*>) {
        // With code "20" the user only gets a toast; the button stays enabled and no countdown
        // starts.
        if (bean.code == "20") {
            CustomToast(MyApplication.getApplication(), "您还未注册，请前往验证码注册")
                .show()
            return
        }
        CustomToast(MyApplication.getApplication(), "发送成功").show()
        // The button stays disabled and greyed until the countdown's onFinish calls initCodeBtn.
        btn_send_code.isEnabled = false
        btn_send_code.setTextColor(ContextCompat.getColor(this, R.color.color_B3C0C7))
        // The listener is attached only once, when the helper is first created; each later
        // accepted request just calls start() on the same helper.
        if (mTimeCountHelper == null) {
            mTimeCountHelper =
                TimeCountHelper.newInstance().setTimeCountListener(object :
                    TimeCountHelper.TimeCountListener {
                    override fun onChange(aLong: Long) {
                        // Shows the seconds value passed by the helper on each tick, e.g. 42
                        // becomes "42秒后重试".
                        btn_send_code.text = "${aLong}秒后重试"
                    }

                    override fun onFinish() {
                        initCodeBtn()
                    }
                })
        }
        mTimeCountHelper?.start()
    }

    // Confirms success and then leaves the screen through onBackPressed.
    override fun showDataSuccess(data: Any) {
        CustomToast(MyApplication.getApplication(), "设置成功").show()
        onBackPressed()
    }

    override fun showDataError(str: String) {
        CustomToast(MyApplication.getApplication(), str).show()
    }

    // Undoes the changes made in sendMsgSuccess: enables the button, restores the default label
    // and switches back to the accent color.
    private fun initCodeBtn() {
        btn_send_code.isEnabled = true
        btn_send_code.text = "获取验证码"
        btn_send_code.setTextColor(ContextCompat.getColor(this, R.color.color_20B8BA))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown if one was created, so it does not keep running after the screen is
        // gone.
        mTimeCountHelper?.cancel()
    }

    companion object {
        /**
         * type: 0 忘记密码
         * type: 1 设置密码
         */
        fun launch(context: Context, type: Int = 0) {
            // type defaults to 0 and is read back by the lazy type property.
            context.startActivity(
                Intent(context, SettingPasswordActivity::class.java).putExtra(
                    "type", type
                )
            )
        }
    }
}
