/*
 * On click, opens a bottom grid dialog built from the TCM_USAGE_TYPE options through the adapter,
 * with the bean's current usage type preselected. The dialog hands the choice to
 * UsageTypeSelectListener, which reads the bean and holder back from this listener.
 */
package com.selnevel.www.ui.prescription.adapter

import android.view.View
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.widget.BottomGridDialog

/**
 * 用法
 * */
internal class UsageTypeClickListener(
    private val adapter: AdviseTcmAdapter,
    val bean: OrdMobilePrescription?,
    val holder: AdviseTcmAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val usageDialog = BottomGridDialog(
            adapter.context,
            adapter.getSelectData(
                bean?.usageType ?: "906",
                GlobalParam.getProd("TCM_USAGE_TYPE")
            )
        )
            .builder()
            .setOnClick(UsageTypeSelectListener(this))
        usageDialog.show()
    }
}
