/*
 * Lists western medicine search results. Each row shows the generic name, the product name in
 * parentheses when present, the specification and the manufacturer, and a tapped entry is handed
 * to clickItem. A null list counts as empty. clearData replaces the held reference with a new
 * empty list rather than clearing the supplied one.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.WesternMedicineList

class WestMedicineSearchAdapter(
    private val context: Context?,
    var list: MutableList<WesternMedicineList>?,
    private val clickItem: (WesternMedicineList) -> Unit
) : RecyclerView.Adapter<WestMedicineSearchAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_recycler_western_medicine_search, parent, false)
        )
    }

    fun clearData(){
        this.list = mutableListOf()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is assumed non-null here, since getItemCount returns 0 for a null list and then
        // no row is bound.
        val item = list!![position]
        holder.itemView.findViewById<View>(R.id.view_line).visibility =
            if (position == 0) View.GONE else View.VISIBLE
        // For example, genericName A, prodName B and prodSpec C give "A (B) C"; a null or empty
        // prodName drops the parentheses.
        holder.itemView.findViewById<TextView>(R.id.tv_west_medicine_title).text =
            "" + item.genericName + (if (item.prodName.isNullOrEmpty()) "" else " (" + item.prodName + ")") + ' ' +item.prodSpec
        holder.itemView.findViewById<TextView>(R.id.tv_hospital_name).text =
            item.manufacturer
        holder.itemView.setOnClickListener { clickItem.invoke(item) }
    }
}
