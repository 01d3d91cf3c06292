/*
 * Binds each OrdMobileTcmFeeDetailDto to one row showing the generic name, an optional remark and
 * the dose with its unit. A null list reports zero items, so a bind only happens when the list
 * exists. Views are looked up on every bind because the holder caches none.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.utils.ProdUnitDataUtil

// 中成药子项
class NewAdviseTcmItemAdapter(
    private val context: Context,
    private val list: List<OrdMobileTcmFeeDetailDto>?
) : RecyclerView.Adapter<NewAdviseTcmItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_doctor_advic_china_drug_recycler2,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The not-null assertion is reached only when getItemCount was non-zero, which means the
        // list is non-null.
        val item = list!![position]
        holder.itemView.findViewById<TextView>(R.id.tv_advise_tcm_name).text = item.genericName ?: ""
        // A null or empty remark hides the usage view and gives it empty text, so a recycled row
        // shows no stale remark.
        holder.itemView.findViewById<TextView>(R.id.tv_advise_tcm_usage).visibility =
            if (item.remark.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        holder.itemView.findViewById<TextView>(R.id.tv_advise_tcm_usage).text =
            if (item.remark.isNullOrEmpty()) {
                ""
            } else {
                item.remark
            }
        // A single space separates dose and unit. For example, a singleDose of "10" gives "10 "
        // followed by the unit text, and a null singleDose leaves a leading space.
        holder.itemView.findViewById<TextView>(R.id.tv_advise_tcm_weight).setText("${item.singleDose ?: ""} ${ProdUnitDataUtil.getTcmProdUnit(item.doseUnit)}")

        val dto: OrdMobileTcmFeeDetailDto = list!![position]

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
