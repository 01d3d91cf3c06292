/*
 * Renders a read-only list of herbal prescription items in a RecyclerView, one line of text per
 * item. The RecyclerView asks getItemCount for the size, inflates rows in onCreateViewHolder, and
 * fills each row in onBindViewHolder from its bean. The ViewHolder keeps no view references, so
 * the text view is found by id on every bind.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView

/**
 * 中医
 */
class AdviseTcmItemAdapter(
    private val context: Context,
    private val list: List<OrdMobileTcmFeeDetailDto>?
) : RecyclerView.Adapter<AdviseTcmItemAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_doctor_advic_china_drug_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so RecyclerView never asks to bind a row for it.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is only reached for positions below getItemCount, which is zero when the list is
        // null, so the list is non-null here.
        val bean = list!![position]
        // The text is name, then the remark in parentheses only when it is non-empty, then the
        // dose and its unit text, separated by spaces; for example, name "A", remark "B" and dose
        // "3" give "A (B) 3 " followed by the unit text. A null name becomes empty.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_tcm_item).text =
            StringBuilder()
                .append(bean.genericName ?: "")//药物名称
                .append(
                    if (bean.remark.isNullOrEmpty()) {
                        ""
                    } else {
                        " (${bean.remark})"
                    }
                )//药物备注
                .append(' ')
                .append(bean.singleDose.orEmpty())//数量
                .append(' ')
                .append(
                    ProdUnitDataUtil.getTcmProdUnit(bean.doseUnit)
                )//数量单位
                .toString()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
