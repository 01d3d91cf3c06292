/*
 * Lets the user see whether system notifications are on for the app and toggle a server-side
 * family-doctor notification flag. getConfig loads the user's config into conf and mirrors its
 * familyDcotorNotify value onto the switch. A switch click writes the inverse value into conf,
 * posts the whole object as JSON and, on success, flips the switch and reloads. onStart refreshes
 * the system-notification label each time the screen becomes visible, and tapping that label opens
 * the matching system settings page. On back, the current flag is returned to the caller that
 * started the screen for a result.
 */
package com.selnevel.www.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.family.FamilyOrderSetInfo
import com.selnevel.www.ui.mine.bean.LoginBean
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.activity_push_setting.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.selnevel.www.http.rx.subscribeOnMain

class PushSettingActivity : BaseUiActivity() {

    private var userInfo: LoginBean? = null
    /**
     * Starts as an empty instance so a click before the first load still has an object to edit;
     * getConfig replaces it with the loaded data.
     */
    var conf: FamilyOrderSetInfo? = FamilyOrderSetInfo()

    companion object {
        val REQUEST_CODE = 1

        // Started for a result with REQUEST_CODE, so the caller receives the flag put into the
        // result in onBackPressed.
        fun launch(context: Activity) {
            context.startActivityForResult(Intent(context, PushSettingActivity::class.java), REQUEST_CODE)
        }
    }

    override fun initView() {
        getConfig()
        tv_push_status.setOnClickListener {
            intentPackage()
        }
        switch_push_family_doctor.setOnClickListener {
            // The new value is the opposite of what the switch shows: a selected switch means 1 is
            // stored, so a click sends 0, and an unselected switch sends 1.
            conf?.familyDcotorNotify = if (switch_push_family_doctor.isSelected) 0 else 1
            // The switch is flipped only after the server accepts the change, and getConfig then
            // re-reads the stored value so the switch matches the server.
            ApiManager.apiService.setDoctorConfig(Gson().toJson(conf).toRequestBody("application/json;charset=utf-8".toMediaType()))
                .subscribeOnMain(this, onSuccess = {
                    switch_push_family_doctor.isSelected = !switch_push_family_doctor.isSelected
                    getConfig()
                }, onError = {
                    CustomToast(this, it).show()
                })
        }
    }

    internal fun getConfig() {
        userInfo = GlobalParam.userInfo

        ApiManager.apiService.getDoctorConfig(userInfo?.id.toString()).subscribeOnMain(this, false, {
            conf = it.data
            // doctorId is set to the user id on the loaded object, so a later setDoctorConfig call
            // posts it along with the flag.
            conf?.doctorId = userInfo?.id.toString()
            switch_push_family_doctor.isSelected = conf?.familyDcotorNotify == 1
        }, onError = {
            CustomToast(this, it).show()
        })

    }

    /**
     * Runs on every return to the screen, so after the user changes notification permission in
     * system settings, the label shows the new state.
     */
    override fun onStart() {
        super.onStart()
        val notification = NotificationManagerCompat.from(this)
        if (notification.areNotificationsEnabled()) {
            tv_push_status.text = "已开启"
            tv_push_status.setTextColor(ContextCompat.getColor(this, R.color.color_1BC27C))
        } else {
            tv_push_status.text = "已关闭"
            tv_push_status.setTextColor(ContextCompat.getColor(this, R.color.color_939393))
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        // The result carries the flag as currently held in conf.
        intent.putExtra("familyDcotorNotify", conf?.familyDcotorNotify)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    private fun intentPackage() {
        // Chooses the settings intent by API level: 26 and up use the platform's package extra for
        // the app notification page, 21 to 25 pass the package name and uid as extras, and 19
        // opens the app's details page. On any other level nothing is started.
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            startActivity(intent)
        } else if (Build.VERSION.SDK_INT >= 21) {
            // android 5.0-7.1
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)

        } else if (Build.VERSION.SDK_INT == 19) {
            //4.4
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }

    override fun attachChildLayoutRes() = R.layout.activity_push_setting

    override fun getToolbarTitle() = "消息通知"

    override fun getToolbarTitleColor() = R.color.color_323232

    override fun getToolbarBgColor() = R.color.white

    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
}
