/*
 * Lets the user switch PIN exemption on or off through the BJCA SDK with one toggle button whose
 * selected state mirrors BJCASDK.isPinExempt. launch passes the client id as the "mClientId"
 * extra, and initView reads it before wiring the click handler. When the button is unselected, a
 * tap calls keepPin with that id and then shows the SDK's message and re-reads the exemption state
 * in the callback. When it is selected, a tap calls clearPin, shows a success or failure toast and
 * deselects the button.
 */
package com.selnevel.www.ui.mine

import android.content.Context
import android.content.Intent
import android.view.View

import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.widget.CustomToast
import com.selnevel.www.widget.OnNoDoubleClickListener

import kotlinx.android.synthetic.main.activity_setting_advise_password.*

class SettingAdvisePasswordActivity : BaseUiActivity() {
    companion object {
        /**
         * The extra key here must match the one initView reads, or mClientId stays null.
         */
        fun launch(context: Context, mClientId: String) {
            context.startActivity(Intent(context, SettingAdvisePasswordActivity::class.java).putExtra("mClientId", mClientId))
        }
    }

    // Null until initView reads the extra, and passed to keepPin as it is, even when the extra was
    // missing.
    private var mClientId: String? = null

    override fun getToolbarTitle() = "设置处方免密"
    override fun getToolbarBgColor() = R.color.white
    override fun getToolbarBackIcon() = R.mipmap.nav_icon_back
    override fun getToolbarTitleColor() = R.color.color_323232

    override fun attachChildLayoutRes() = R.layout.activity_setting_advise_password

    override fun initView() {
        mClientId = intent.getStringExtra("mClientId")
        // The starting state comes from the SDK, not from anything saved by this screen.
        btn_set.isSelected = BJCASDK.getInstance().isPinExempt(this)
        btn_set.setOnClickListener(object : OnNoDoubleClickListener() {
            override fun onNoDoubleClick(v: View?) {
                if (!btn_set.isSelected) {
                    BJCASDK.getInstance().keepPin(this@SettingAdvisePasswordActivity, mClientId, 60, object : YWXListener {
                        override fun callback(msg: String) {
                            CustomToast(this@SettingAdvisePasswordActivity, msg).show()
                            // Re-queries the SDK instead of assuming success, so the button shows
                            // the state the SDK reports whatever msg says.
                            btn_set.isSelected = BJCASDK.getInstance().isPinExempt(this@SettingAdvisePasswordActivity)
                        }
                    })
                } else {
                    if (BJCASDK.getInstance().clearPin(this@SettingAdvisePasswordActivity)) {
                        CustomToast(this@SettingAdvisePasswordActivity, "清除密码成功！").show()
                    } else {
                        CustomToast(this@SettingAdvisePasswordActivity, "清除密码失败，您当前可能没有证书！").show()
                    }
                    // Deselects even when clearPin returns false.
                    btn_set.isSelected = false
                }
            }
        })
    }
}
