package com.selnevel.www.ui.prescription.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.widget.BottomGridDialog

/**
 * 用药次数: opens a grid of PROD_FREQUENCY options with the current frequency preselected, or code
 * "12" when it is unset. The herbal advice rows (AdviseTcmAdapter) take the choice through
 * FrequencySelectListener, the herbal template rows (TemplateChineseDetailAdapter) through
 * FrequencyDialogClickListener.
 */
class FrequencyClickListener private constructor(
    private val open: (FrequencyClickListener) -> Unit,
    val bean: OrdMobilePrescription?,
    val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    val prescription: OrdMobilePrescription? get() = bean

    internal constructor(adapter: AdviseTcmAdapter, bean: OrdMobilePrescription?, holder: AdviseTcmAdapter.ViewHolder) : this({
        BottomGridDialog(adapter.context, adapter.getSelectData(it.bean?.frequency ?: "12", GlobalParam.getProd("PROD_FREQUENCY")))
            .builder()
            .setOnClick(FrequencySelectListener(it))
            .show()
    }, bean, holder)

    constructor(adapter: TemplateChineseDetailAdapter, prescription: OrdMobilePrescription?, holder: TemplateChineseDetailAdapter.ViewHolder) : this({
        BottomGridDialog(adapter.context, adapter.getSelectData(it.bean?.frequency ?: "12", GlobalParam.getProd("PROD_FREQUENCY")))
            .builder()
            .setOnClick(FrequencyDialogClickListener(it)).show()
    }, prescription, holder)

    override fun onClick(v: View?) = open(this)
}
