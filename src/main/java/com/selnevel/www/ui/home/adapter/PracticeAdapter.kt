/*
 * Lists practice entries with their title, phone and address, and reports the tapped entry's bean
 * to clickItem. A null list counts as empty, and null fields show as empty text.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.PracticeListBean
import com.selnevel.www.widget.BoldTextView

class PracticeAdapter(private val context: Context?, private val list: List<PracticeListBean>?,private var clickItem: (PracticeListBean?) -> Unit) : RecyclerView.Adapter<PracticeAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_recycler_practice, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding only runs for positions below getItemCount, so a null list never reaches this
        // get.
        val bean = list?.get(position)
        holder.itemView.findViewById<BoldTextView>(R.id.tv_practice_title).apply {
            text = (bean?.title ?: "")
        }
        // The phone and address lines carry fixed Chinese labels meaning "clinic phone" and "store
        // address"; when a value is missing, only the label is shown.
        holder.itemView.findViewById<TextView>(R.id.tv_practice_tel).text = "诊所电话：${bean?.tel ?: ""}"
        holder.itemView.findViewById<TextView>(R.id.tv_practice_address).text = "门店地址：${bean?.address ?: ""}"

        // The listener is set again on every bind, so a recycled holder reports the bean for its
        // current position.
        holder.itemView.setOnClickListener {
            clickItem.invoke(bean)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
