/*
 * Shows the family doctor order room by placing FamilyDoctorFragment in the layout from
 * attachChildLayoutRes, with a right toolbar button that opens push settings. When the
 * push-settings screen returns, the int extra it sends back is posted on the LiveEventBus channel
 * "family_doctor_notify" so that other listeners can react.
 */
package com.selnevel.www.ui.family

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.mine.PushSettingActivity

class FamilyDoctorActivity : BaseUiActivity() {
    override fun getToolbarBackIcon(): Int = R.mipmap.nav_icon_back

    override fun getToolbarTitle(): String = "家庭医生接单室"

    override fun getToolbarTitleColor(): Int = R.color.color_333333

    override fun getToolbarRightTitle(): String = "消息通知"
    override fun getToolbarRightTitleColor(): Int = R.color.color_333333
    override fun getToolbarRightBg(): Int = R.color.color_00000000
    override fun hintToolbarRight(): Boolean = false
    override fun getToolbarBgColor(): Int = R.color.white
    override fun initView() {
        // replace leaves this fragment as the only one in layout_fragment.
        supportFragmentManager.beginTransaction().replace(R.id.layout_fragment, FamilyDoctorFragment.newInstance()).commit()
        findViewById<TextView>(R.id.btn_toolbar_right).setOnClickListener {
            PushSettingActivity.launch(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the push-settings request is handled: null data posts null, and a result with no
        // "familyDcotorNotify" extra posts 0.
        if (requestCode == PushSettingActivity.REQUEST_CODE) {
            val familyDcotorNotify = data?.getIntExtra("familyDcotorNotify", 0)
            LiveEventBus.get().with("family_doctor_notify")
                    .postValue(familyDcotorNotify)
        }
    }

    override fun attachChildLayoutRes(): Int = R.layout.activity_family_doctor

    companion object {

        fun launch(context: Context) {
            context.startActivity(Intent(context, FamilyDoctorActivity::class.java))
        }
    }
}
