package com.selnevel.www.ui.prescription.adapter

import android.view.View
import com.selnevel.www.extension.GlobalParam
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.widget.BottomGridDialog

/**
 * 用药次数
 * */
internal class FrequencyClickListener(
    private val adapter: AdviseTcmAdapter,
    val bean: OrdMobilePrescription?,
    val holder: AdviseTcmAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opens a grid of PROD_FREQUENCY options and passes the bean's frequency as the current
        // value, or code "12" when it is unset. The choice comes back through
        // FrequencySelectListener.
        val frequencyDialog = BottomGridDialog(
            adapter.context,
            adapter.getSelectData(
                bean?.frequency ?: "12",
                GlobalParam.getProd("PROD_FREQUENCY")
            )
        )
            .builder()
            .setOnClick(FrequencySelectListener(this))
        frequencyDialog.show()
    }
}
