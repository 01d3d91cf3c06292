/*
 * Shows one row per price detail of a prescription preview, pairing each title with its price
 * text.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto

class MedicinePriceAdapter(
    private val context: Context,
    private val list: List<OrdPreviewPageDto.PriceDetail>
) : RecyclerView.Adapter<MedicinePriceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicinePriceAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout_drug, parent, false))
    }

    /**
     * The list reference is fixed at construction, so rows come only from the list passed in.
     */
    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MedicinePriceAdapter.ViewHolder, position: Int) {
        val item = list[position]

        holder.itemView.findViewById<TextView>(R.id.tv_price_title).text = item.priceTitle
        // A null or empty price shows "0" rather than a blank field; any other value is shown as
        // given, with no formatting.
        holder.itemView.findViewById<TextView>(R.id.tv_drug_price).text = if(item.price.isNullOrEmpty()) "0"
        else item.price

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
