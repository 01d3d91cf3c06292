/*
 * Shows treatment fee rows in a RecyclerView, each with a name and an amount. The flow is the same
 * as in the other advice adapters: inflate, count from the nullable list, then bind by looking up
 * views by id.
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

/**
 * 治疗
 */
class AdviseTreatAdapter(
        private val context: Context,
        private val list: List<OrdMobileWmFeeDetailDto>?
) : RecyclerView.Adapter<AdviseTreatAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_doctor_advic_treat, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions only exist when the list is non-null, because getItemCount returns zero for a
        // null list.
        val bean = list!![position]
        holder.itemView.findViewById<TextView>(R.id.tv_treat_name).text = bean.feeName.toString()
        // The amount is interpolated as is; for example, an amount of 3 shows "数量：3 次".
        holder.itemView.findViewById<TextView>(R.id.tv_treat_frequency).text =
            "数量：${bean.amount} 次"
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
