/*
 * Shows the about screen: the version name read through AppUtils, an underlined agreement link
 * that opens WebViewActivity, and an update button that starts ApkCheckUtil's version check, whose
 * messages appear as toasts. Activity results are handed back to that checker, so the check
 * started here and onActivityResult work as a pair.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import com.selnevel.www.R
import com.selnevel.www.app.MyApplication
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.web.WebViewActivity
import com.selnevel.www.utils.ApkCheckUtil
import com.selnevel.www.utils.AppUtils
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseUiActivity() {

    override fun initView() {
        btn_show_agreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        btn_show_agreement.paint.isAntiAlias = true//抗锯齿
    }

    override fun getToolbarTitle() = "关于我们"

    override fun getToolbarTitleColor() = R.color.color_323232

    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back

    override fun getToolbarBgColor() = R.color.white

    override fun attachChildLayoutRes() = R.layout.activity_about_us

    override fun initData() {
        super.initData()
        // The prefix is joined with no space, so a version name of 1.2 shows as Version1.2.
        tv_vision_name.text = "Version" + AppUtils.getVerName(this)
    }

    override fun initListener() {
        super.initListener()
        btn_update_version.setOnClickListener {
            // Each message the check passes back is shown as a toast on the application context
            // rather than on this activity.
            ApkCheckUtil.apkCheck.checkApkVersion(this, false ) {
                CustomToast(MyApplication.application, it).show()
            }
        }
        btn_show_agreement.setOnClickListener {
            WebViewActivity.launch(
                this, "https://app.example/mobile.html#/register", "注册协议"
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach apkCheck only while ApkCheckUtil.apkCheckUtil is non-null.
        if (ApkCheckUtil.apkCheckUtil != null) {
            ApkCheckUtil.apkCheck.onActivityResult(this, requestCode)
        }
    }


    companion object{
        fun launch(context: Context){
            context.startActivity(Intent(context, AboutUsActivity::class.java))
        }
    }

}
