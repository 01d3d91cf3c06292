/*
 * Picks the app's first screen. On first run, when the stored "first" flag is still "0", it shows
 * an agreement dialog; accepting stores "1" and starts a one-second delay, and declining exits the
 * app. Later runs go straight to the same delay, after which launch routes to login or the main
 * screen by token and closes the splash.
 */
package com.selnevel.www.ui

import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.mine.login.LoginActivity
import com.selnevel.www.utils.AppManager
import com.selnevel.www.utils.RxTimerUtil
import com.selnevel.www.utils.SharedPreferencesUtil
import com.selnevel.www.widget.UserAgreeDialog
import io.reactivex.disposables.Disposable

class SplashActivity : BaseActivity() {

    /**
     * Handle of the pending one-second launch timer, assigned on either path that schedules
     * launch.
     */
    private var mDisposable: Disposable? = null

    override fun attachLayoutRes(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        // "0" is also the default, so a fresh install with no stored flag takes the dialog branch.
        if (SharedPreferencesUtil.getString(MyApplication.application!!, "first", "0") == "0") {
            initAgreeDialog()
        } else {
            mDisposable = RxTimerUtil.postDelay(1000) { launch() }
        }
    }

    private fun initAgreeDialog() {
        val builder = UserAgreeDialog.Builder(this)
        builder.setCommit {
            builder.getDialog()?.dismiss()
            // The flag is saved before the delay starts, so the next start skips the dialog even
            // if this one is left before the timer fires.
            SharedPreferencesUtil.put(MyApplication.application!!, "first", "1")
            mDisposable = RxTimerUtil.postDelay(1000) { launch() }
        }
        builder.setCancel {
            builder.getDialog()?.dismiss()
            AppManager.AppExit(this)
        }
        builder.show()
    }

    fun launch() {
        // A null token and an empty token both count as logged out.
        if (GlobalParam.token.isNullOrEmpty()) {
            LoginActivity.launch(this)
        } else {
            MainActivity.launch(this)
        }
        // Finishing here means Back from the next screen does not return to the splash.
        finish()
    }
}
