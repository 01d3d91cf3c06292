/*
 * Shows a list of fee detail entries as rows, each showing only the entry's fee name. The count
 * falls back to zero when the list is null.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import kotlinx.android.synthetic.main.item_doctor_advic_inspect2.view.*

class AdviseCheckAdapter(
    private val context: Context,
    private val list: List<OrdMobileWmFeeDetailDto>?,
) :
    RecyclerView.Adapter<AdviseCheckAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_doctor_advic_inspect2, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list!![position]
        // Because list is a stable val, the preceding list!! lets this line use list without
        // another null check.
        holder.itemView.tv_inspect_name.text = list[position].feeName.toString()


    }
}
