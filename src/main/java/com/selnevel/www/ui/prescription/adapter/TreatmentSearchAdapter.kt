/*
 * Shows treatment search results in a RecyclerView, one row per result with its project name, and
 * hands a tapped result to the clickItem callback. A null list counts as empty. clearData replaces
 * the held reference with a new empty list, so the list the caller passed in is left unchanged.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.TreatProdSearchBean
import com.selnevel.www.widget.BoldTextView

class TreatmentSearchAdapter(
    private val context: Context?,
    var list: List<TreatProdSearchBean>?,
    private val clickItem: ((TreatProdSearchBean) -> Unit)
) : RecyclerView.Adapter<TreatmentSearchAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_search_treatment_recycler, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry or a null projectName shows an empty string instead of failing.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_treat_search).text = list?.get(position)?.projectName ?: ""
        holder.itemView.setOnClickListener { clickItem.invoke(list!![position]) }
    }

    fun clearData(){
        this.list = mutableListOf()
        notifyDataSetChanged()
    }

}
