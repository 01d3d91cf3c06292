/*
 * Shows medical advice detail for a given preCardOrdId and inquiryOrdId. It puts
 * MedicalAdviceDetailFragment into the parent container of the same layout the historical case
 * detail screen uses, under a white toolbar.
 */
package com.selnevel.www.ui.chat.cases

import android.content.Context
import android.content.Intent

import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity

//医嘱详情
class MedicalAdviceDetailActivity : BaseUiActivity() {
    companion object {
        /**
         * Passes both ids as extras under the keys that initView reads back.
         */
        fun launch(context: Context, preCardOrdId: String, inquiryOrdId: String) {
            context.startActivity(Intent(context, MedicalAdviceDetailActivity::class.java)
                    .putExtra("preCardOrdId", preCardOrdId)
                    .putExtra("inquiryOrdId", inquiryOrdId)
            )
        }

    }

    override fun getToolbarBgColor(): Int {
        return R.color.white
    }

    override fun initView() {
        val preCardOrdId = intent.getStringExtra("preCardOrdId")
        val inquiryOrdId = intent.getStringExtra("inquiryOrdId")
        // Both extras must be present because !! throws on null, and launch always sets them.
        val fragment = MedicalAdviceDetailFragment.newInstance(preCardOrdId!!, inquiryOrdId!!)
        fragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.parent,it).commit()
        }
    }

    override fun attachChildLayoutRes(): Int {
        return R.layout.activity_historical_cases_detail
    }

    override fun getToolbarTitle(): String {
        return "医嘱详情"
    }

    override fun getToolbarBackIcon(): Int {
        return R.mipmap.nav_icon_back
    }

    override fun getToolbarTitleColor(): Int {
        return R.color.color_323232
    }
}
