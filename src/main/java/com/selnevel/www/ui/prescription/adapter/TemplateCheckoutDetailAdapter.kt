/*
 * Shows CheckoutBean entries in a RecyclerView, one row per entry, displaying only its name. list
 * is a public var, but the adapter never calls notify itself, so a replaced list shows only after
 * the caller refreshes it.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.CheckoutBean

class TemplateCheckoutDetailAdapter(
    private val context: Context?,
    var list: List<CheckoutBean>?,
) : RecyclerView.Adapter<TemplateCheckoutDetailAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_template_west_detail_recycler, parent, false)
        )
    }

    /**
     * A null list shows no rows.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)
        // Only the name is bound; a null name or null entry leaves the title empty.
        holder.itemView.findViewById<TextView>(R.id.tv_west_title).text = info?.name
    }
}
