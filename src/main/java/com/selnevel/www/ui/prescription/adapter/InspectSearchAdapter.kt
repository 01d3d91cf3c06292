/*
 * Lists inspection search results by name and hands the tapped result to clickItem; a null list
 * shows no rows.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.InspectSearchBean
import com.selnevel.www.widget.BoldTextView

class InspectSearchAdapter(
    private val context: Context?,
    var list: List<InspectSearchBean>?,
    private val clickItem: (InspectSearchBean) -> Unit
) : RecyclerView.Adapter<InspectSearchAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspectSearchAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_inspect_recycler, parent, false))
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: InspectSearchAdapter.ViewHolder, position: Int) {
        holder.itemView.findViewById<BoldTextView>(R.id.tv_inspect_search).text = list?.get(position )?.inspectAdviceName ?: ""

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The result is read from list when the click arrives, so the bound position must
                // still be valid at that moment.
                clickItem.invoke(list!![position])
            }
        })
    }

    /**
     * Swaps in a fresh empty list instead of clearing the current one, which leaves the list the
     * caller passed in unchanged, then redraws with zero rows.
     */
    fun clearData() {
        list = ArrayList()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
