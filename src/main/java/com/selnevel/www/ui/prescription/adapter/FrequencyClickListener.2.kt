package com.selnevel.www.ui.prescription.adapter

import android.view.View

import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.widget.BottomGridDialog

class FrequencyClickListener(
    private val adapter: TemplateChineseDetailAdapter,
    val prescription: OrdMobilePrescription?,
    val holder: TemplateChineseDetailAdapter.ViewHolder
) : View.OnClickListener {
    /**
     * Opens a grid of PROD_FREQUENCY options with the current frequency preselected, falling back
     * to "12" as onBindViewHolder does.
     */
    override fun onClick(v: View?) {
        BottomGridDialog(adapter.context, adapter.getSelectData(prescription?.frequency ?: "12", GlobalParam.getProd("PROD_FREQUENCY")))
            .builder()
            .setOnClick(FrequencyDialogClickListener(this)).show()
    }

}
