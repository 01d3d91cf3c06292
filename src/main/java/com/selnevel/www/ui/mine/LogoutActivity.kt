/*
 * Runs the account-deletion request screen for the logged-in user. initView loads the user from
 * GlobalParam when none is set, then asks the server whether a deletion request is already pending
 * and stores the answer in isLogout. The submit listener reads that flag: if a request is pending
 * it only shows a toast; otherwise it opens a code dialog for the user's phone, and committing it
 * sends the deletion application.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.widget.AccountCodeDialog
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.app.MyApplication
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 注销账号
 */
class LogoutActivity : BaseUiActivity() {

    private var userData: LoginBean? = null
    /**
     * Starts as false, so submit opens the dialog until the state query returns true; onError in
     * the query leaves it false.
     */
    private var isLogout = false

    override fun initView() {
        if (userData == null) {
            userData = GlobalParam.getUserInfo()
        }
        getLogoutState()
    }

    private fun getLogoutState() {
        // A missing phone is sent as an empty string, and a null data field in the response counts
        // as not pending.
        ApiManager.apiService.logOutAccountState(userData?.phone ?: "").subscribeOnMain(this, false, onSuccess = {
            isLogout = it.data ?: false
        }, onError = {})
    }


    override fun initListener() {
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            if (isLogout) {
                CustomToast(this, "您的注销账号申请正在审核中").show()
                return@setOnClickListener
            }
            AccountCodeDialog.Builder(this)
                .setPhone(userData?.phone ?: "")
                .setCommit { message, accountCodeDialog ->
                    ApiManager.apiService.logOutAccountApply(userData?.phone ?: "", message.orEmpty()).subscribeOnMain(this@LogoutActivity, onSuccess = {
                        CustomToast(MyApplication.application, "提交注销申请成功").show()
                        RxTimerUtil.postDelay(500L) {
                            onBackPressed()
                        }
                    }, onError = {
                        CustomToast(this@LogoutActivity, it).show()
                    })
                    // Runs as soon as the request is started, so the dialog closes whether the
                    // request later succeeds or fails.
                    accountCodeDialog!!.dismiss()
                }.setCancel { accountCodeDialog ->
                    accountCodeDialog!!.dismiss()
                }.show()
        }
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_logout
    }

    override fun getToolbarTitle(): String = "注销账号"
    override fun getToolbarTitleColor(): Int = R.color.color_323232
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back
    override fun getToolbarBgColor(): Int = R.color.white

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, LogoutActivity::class.java))
        }
    }
}
