/*
 * Shows each entry of a possibly null list of fee detail records as one RecyclerView row with a
 * name, an optional remark and a dose followed by its unit text. A null list gives a count of
 * zero. Every row is inflated from one layout, and the holder keeps no view references, so child
 * views are found again on each bind.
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
import com.selnevel.www.widget.BoldTextView

class RepeatAdviseTcmItemAdapter(private val context: Context, private val list: List<OrdMobileTcmFeeDetailDto>?) :
    RecyclerView.Adapter<RepeatAdviseTcmItemAdapter.ViewHolder>() {

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_doctor_advic_china_drug_recycler_repeat, parent, false)
        )
    }

    override fun getItemCount(): Int {
        list?.let {
            return it.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The non-null assertion holds in normal use because binding only follows a positive
        // count, and a positive count needs a non-null list.
        val item: OrdMobileTcmFeeDetailDto = list!![position]
        holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_tcm_name).text =
            item.genericName ?: ""
        // A null or empty remark hides this view, so rows without a remark take no space for it.
        holder.itemView.findViewById<TextView>(R.id.tv_advise_tcm_usage).apply {
            text = if (item.remark.isNullOrEmpty()) "" else item.remark
            visibility = if (item.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        holder.itemView.findViewById<TextView>(R.id.tv_advise_tcm_weight).apply {
            // A null singleDose becomes an empty string, so the text is a space plus whatever unit
            // text ProdUnitDataUtil.getTcmProdUnit returns for doseUnit.
            text = (item.singleDose ?: "") + " " + ProdUnitDataUtil.getTcmProdUnit(item.doseUnit)
        }
    }

}
