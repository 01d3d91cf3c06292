/*
 * Lists inspection search results by name and hands the tapped CheckoutSearchBean to clickItem.
 * The shown results change when list is assigned, and a null list shows no rows. clearData assigns
 * a new empty list rather than clearing the caller's list, then redraws.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.CheckoutSearchBean

/**
 * 添加检验 检索的适配器
 */
class CheckoutSearchAdapter(
    private val context: Context?,
    var list: List<CheckoutSearchBean>?,
    private val clickItem: (CheckoutSearchBean) -> Unit
) : RecyclerView.Adapter<CheckoutSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_search_checkout_recycler, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A missing item or name shows blank text.
        holder.itemView.findViewById<TextView>(R.id.tv_checkout_search).text = list?.get(position)?.checkAdviceName ?: ""
        // The bean is read from list when the click happens, using the position captured at bind
        // time.
        holder.itemView.setOnClickListener { clickItem(list!![position]) }
    }

    fun clearData() {
        list = ArrayList()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
