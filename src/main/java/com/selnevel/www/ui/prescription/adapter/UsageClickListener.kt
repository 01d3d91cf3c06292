/*
 * Opens the usage dialog for one card. It lists the TCM_USAGE_TYPE options with the prescription's
 * current usage marked, or "906" when none is set. UsageDialogClickListener handles the pick
 * through this listener's holder and prescription.
 */
package com.selnevel.www.ui.prescription.adapter

import android.view.View

import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.widget.BottomGridDialog

class UsageClickListener(
    private val adapter: TemplateChineseDetailAdapter,
    val prescription: OrdMobilePrescription?,
    val holder: TemplateChineseDetailAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        BottomGridDialog(
            adapter.context,
            adapter.getSelectData(prescription?.usageType ?: "906", GlobalParam.getProd("TCM_USAGE_TYPE"))
        ).builder()
            .setOnClick(UsageDialogClickListener(this)).show()
    }

}
