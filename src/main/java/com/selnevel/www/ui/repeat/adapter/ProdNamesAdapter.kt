/*
 * Lists products in a RecyclerView with one row per ProdNamesBean, showing a name line and an
 * optional spec line. A null list gives zero rows, so onBindViewHolder never runs on it.
 */
package com.selnevel.www.ui.repeat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.repeat.bean.ProdNamesBean

class ProdNamesAdapter(val context: Context, val list: List<ProdNamesBean>?) :
    RecyclerView.Adapter<ProdNamesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView =
            LayoutInflater.from(context).inflate(R.layout.item_repeat_prod, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list?.get(position)
        // The name is genericName followed by prodName in parentheses when prodName is not empty,
        // e.g. A and B give "A(B)", while an empty prodName gives "A".
        holder.itemView.findViewById<TextView>(R.id.tv_prod_name).text =
            "${item?.genericName}${if (item?.prodName.isNullOrEmpty()) "" else "(${item?.prodName})"}"
        holder.itemView.findViewById<TextView>(R.id.tv_prod_spec).text = item?.prodSpec ?: ""
        // The spec view is hidden when prodSpec is null or empty, so rows without a spec take no
        // space.
        holder.itemView.findViewById<TextView>(R.id.tv_prod_spec).visibility =
            if (item?.prodSpec.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
