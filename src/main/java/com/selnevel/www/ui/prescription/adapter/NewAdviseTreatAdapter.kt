/*
 * Binds each OrdMobileWmFeeDetailDto to a row showing its fee name and amount. A null list reports
 * zero items, and the holder caches no views.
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

class NewAdviseTreatAdapter(
    private val context: Context,
    private val list: List<OrdMobileWmFeeDetailDto>?
) : RecyclerView.Adapter<NewAdviseTreatAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_doctor_advic_treat2,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The not-null assertion holds because binding happens only when getItemCount, and
        // therefore the list, is non-null.
        val dto = list!![position]
        // toString() turns a null feeName into the text "null".
        holder.itemView.findViewById<TextView>(R.id.tv_treat_name).setText(dto.feeName.toString())
        // An amount of 2 displays as "数量：2 次".
        holder.itemView.findViewById<TextView>(R.id.tv_treat_frequency).text = "数量：${dto.amount} 次"
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
