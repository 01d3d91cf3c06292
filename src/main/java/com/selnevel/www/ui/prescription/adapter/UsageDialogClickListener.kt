/*
 * Applies a usage pick: the chosen ProdUnitBean's codeValue becomes the card's tv_usage text, and
 * its codeKey becomes the prescription's usageType, which the adapter reads when the card is next
 * bound.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Dialog
import android.widget.TextView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.NLog
import com.selnevel.www.widget.BottomGridDialog

class UsageDialogClickListener(private val listener: UsageClickListener) : BottomGridDialog.ClickListener {
    override fun onclick(info: Any?, dialog: Dialog) {
        // Any click closes the dialog first, whatever info holds.
        dialog.dismiss()
        if (info is ProdUnitBean) {
            NLog.e("============", "${info.codeValue}:   ${info.codeKey}")
            listener.holder.itemView.findViewById<TextView>(R.id.tv_usage).text =
                info.codeValue
            with(listener.prescription) {
                this?.usageType = info.codeKey
            }
        }
    }
}
