/*
 * Shows each fee detail record of a possibly null list as one RecyclerView row with name, amount,
 * specification, an optional remark and a composed usage line. Unit, usage type and frequency
 * codes become display text through ProdUnitDataUtil before they are joined into labels. A null
 * list gives a count of zero. The holder keeps no view references, so each bind finds the child
 * views again by id.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView

class RepeatAdviseWmAdapter(private val context: Context, private val list: List<OrdMobileWmFeeDetailDto>?) : RecyclerView.Adapter<RepeatAdviseWmAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doctor_advic_west_drug_repeat, parent, false))
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wmItem = list!![position]

        // The divider is hidden on the first row, so it only appears between entries.
        holder.itemView.findViewById<View>(R.id.view_line).visibility = if (position == 0) View.GONE else View.VISIBLE
        // prodName is added in parentheses only when it is non-empty, so genericName "A" with
        // prodName "B" shows "A (B)", and with no prodName shows just "A".
        holder.itemView.findViewById<BoldTextView>(R.id.tv_west_drug_name).text = wmItem.genericName +
                (if (wmItem.prodName.isNullOrEmpty()) "" else " (${wmItem.prodName})")
        // The amount and its unit text are joined with no space between them.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_west_drug_number).text = "${wmItem.amount}${
            ProdUnitDataUtil.getWestProdUnit(
                wmItem.unit
            )
        }"
        holder.itemView.findViewById<TextView>(R.id.tv_west_specifications).text = "规格：" + wmItem.prodSpec
        holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).apply {
            // The remark row is hidden when the remark is null or empty, but its label text is
            // still set.
            visibility = if (wmItem.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = "备注：" + (wmItem.remark ?: "")
        }
        holder.itemView.findViewById<TextView>(R.id.tv_west_usage).apply {
            // The usage text is built from the mapped usage type, the single dose with its mapped
            // unit, the mapped frequency and dayNum, separated by commas.
            text = "用法: " + "${ProdUnitDataUtil.getWestUseType(wmItem.usageType)},1次${wmItem.singleDose}${
                ProdUnitDataUtil.getWestProdUnit(
                    wmItem.doseUnit
                )
            },${ProdUnitDataUtil.getFrequency(wmItem.frequency)},共 ${wmItem.dayNum} 天"
        }
    }
}
