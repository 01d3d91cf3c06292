/*
 * Hosts a WithdrawalRecordFragment in content_layout and passes it the brandId extra that launch
 * puts on the intent. The toolbar gets a right-side "contact support" button that places a phone
 * call through CommonUtil.
 */
package com.selnevel.www.ui.mine.user

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.utils.CommonUtil

class WithdrawalRecordActivity : BaseUiActivity() {

    override fun attachChildLayoutRes(): Int =R.layout.activity_withdrawal_record

    override fun getToolbarTitle(): String = "提现记录"

    override fun getToolbarTitleColor(): Int = R.color.color_323232

    override fun getToolbarBackIcon(): Int =R.mipmap.nav_icon_back

    override fun getToolbarBgColor(): Int =R.color.white
    override fun getToolbarRightBg(): Int = R.color.color_00000000

    override fun getToolbarRightTitle(): String = "联系客服"

    override fun getToolbarRightTitleColor(): Int  = R.color.color_7A8F99

    override fun hintToolbarRight(): Boolean =false

    override fun initView() {
        // replace leaves only this fragment in content_layout, even if initView runs again.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.content_layout,
                WithdrawalRecordFragment.newInstance(intent.getStringExtra("brandId"))
            )
            .commit()
    }

    override fun initListener() {
        // btn_toolbar_right is looked up by id, so it must exist in the layout the base activity
        // inflates.
        findViewById<TextView>(R.id.btn_toolbar_right)
            .setOnClickListener {
                CommonUtil.callPhone(this,"4000000000")
            }
    }

    companion object {
        fun launch(context: Context, brandId: String) {
            val intent = Intent(context, WithdrawalRecordActivity::class.java)
            // The key "brandId" must match the one initView reads.
            intent.putExtra("brandId", brandId)
            context.startActivity(intent)
        }
    }
}
