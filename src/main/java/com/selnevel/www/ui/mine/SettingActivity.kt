/*
 * Wires the buttons of activity_setting. Four of them open other screens, one only after fetching
 * certificate data, and sign-out asks for confirmation before GlobalParam.logoutSuccess ends the
 * session. No state is kept here: each tap reads what it needs from GlobalParam or the server.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.MessageDialog
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 设置: opens the settings pages (about, contact, PIN exemption, account deletion) and signs out.
 */
class SettingActivity : BaseUiActivity() {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun getToolbarTitle() = "设置"
    override fun getToolbarBgColor() = R.color.white
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarTitleColor() = R.color.color_323232

    override fun attachChildLayoutRes() = R.layout.activity_setting

    override fun initListener() {
        findViewById<TextView>(R.id.btn_about_us).setOnClickListener { AboutUsActivity.launch(this) }
        findViewById<TextView>(R.id.btn_contact).setOnClickListener { ContactActivity.launch(this) }
        // The signing client id belongs to the doctor's certificate, so it is fetched each time.
        findViewById<TextView>(R.id.btn_advise_password).setOnClickListener {
            // With no stored user the id sent is "". A reply without clientId still opens the next
            // screen, with "". A failed call only shows its message.
            ApiManager.apiService.authCertificate(GlobalParam.getUserInfo()?.id?.toString() ?: "").subscribeOnMain(this, onSuccess = {
                SettingAdvisePasswordActivity.launch(this, it.data?.clientId ?: "")
            }, onError = {
                CustomToast(this, it).show()
            })
        }
        findViewById<TextView>(R.id.btn_logout_account).setOnClickListener { LogoutActivity.launch(this) }
        findViewById<TextView>(R.id.btn_sign_out).setOnClickListener {
            // Sign-out takes two steps, and only 确定 touches the session.
            MessageDialog.Builder(this)
                .setTitle("退出登录")
                .setMessage("确定退出当前账号吗？")
                .setCommit("确定", object : MessageDialog.OnClickListener {
                    override fun onClick(builder: MessageDialog.Builder?) {
                        // The dialog is closed first. logoutSuccess then clears the token and user
                        // and starts LoginActivity with CLEAR_TASK, which removes this screen as
                        // well.
                        builder?.dismiss()
                        GlobalParam.logoutSuccess(this@SettingActivity)
                    }
                })
                .setCancel("取消", object : MessageDialog.OnClickListener {
                    override fun onClick(builder: MessageDialog.Builder?) {
                        // Cancel only closes the dialog; the session is left untouched.
                        builder?.dismiss()
                    }
                })
                .show()
        }
    }
}
