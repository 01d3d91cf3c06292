/*
 * Shows the details of one PracticeListBean, which launch passes as the serializable "info" extra.
 * initData copies its fields into text views, and initView leaves the screen unchanged.
 */
package com.selnevel.www.ui.home.activity

import android.content.Context
import android.content.Intent
import com.selnevel.www.R
import com.selnevel.www.base.BaseUiActivity
import com.selnevel.www.ui.home.bean.PracticeListBean
import kotlinx.android.synthetic.main.activity_practice_detail.*

class PracticeDetailActivity : BaseUiActivity() {

    private val info: PracticeListBean by lazy {
        // The bean is read and cast on first access, which happens in initData.
        intent?.getSerializableExtra("info") as PracticeListBean
    }

    override fun getToolbarTitle(): String = "诊所详情"

    override fun attachChildLayoutRes(): Int = R.layout.activity_practice_detail

    override fun initView() {

    }

    override fun initData() {
        // Null fields show as empty text.
        tv_practice_title.text = info.title ?: ""
        tv_practice_content.text = info.content ?: ""

        // The prefixed fields keep their prefix when the value is null, so a null time shows only
        // the prefix text.
        tv_practice_time.text = "营业时间：" + (info.time ?: "")
        tv_practice_tel.text = "诊所电话：" + (info.tel ?: "")
        tv_practice_address.text = "门店地址：" + (info.address ?: "")
    }

    companion object {
        fun launch(context: Context, bean: PracticeListBean) {
            context.startActivity(Intent(context, PracticeDetailActivity::class.java)
                    .putExtra("info", bean))
        }
    }

}
