/*
 * Receives the usage choice and dismisses the dialog. For a ProdUnitBean, it shows its codeValue
 * in the row's tv_usage view and stores its codeKey in the owner's bean.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Dialog
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.BottomGridDialog

internal class UsageTypeSelectListener(private val owner: UsageTypeClickListener) : BottomGridDialog.ClickListener {
    override fun onclick(info: Any?, dialog: Dialog) {
        // Dismissal comes first, so the dialog closes even when the pick is not a ProdUnitBean.
        dialog.dismiss()
        if (info is ProdUnitBean) {
            NLog.e("============", info.codeValue + ":   " + info.codeKey)
            owner.holder.itemView.findViewById<BoldTextView>(R.id.tv_usage).text = info.codeValue
            // With a null bean, only the shown text changes.
            owner.bean?.usageType = info.codeKey
        }
    }
}
