/*
 * Lists ReportWithdrawalBean bank entries as grid items, loading each logoUrl with Glide into the
 * logo view and showing the bank name. Tapping an item hands that bean, which may be null, to
 * itemClick. A null list gives zero items.
 */
package com.selnevel.www.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selnevel.www.R
import com.selnevel.www.ui.mine.bean.ReportWithdrawalBean

import kotlinx.android.synthetic.main.item_report_bank_grid.view.*

class ReportWithdrawalAdapter(private val context: Context, private val list: List<ReportWithdrawalBean>?, private val itemClick: (ReportWithdrawalBean?) -> Unit) : RecyclerView.Adapter<ReportWithdrawalAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_report_bank_grid, parent, false)
        )
        return view
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)
        // The Glide request is tied to the context given to the adapter, and a null logoUrl is
        // passed straight to load.
        Glide.with(context).load(info?.logoUrl).into(holder.itemView.img_bank_log)
        // A missing bank name shows as empty text rather than "null".
        holder.itemView.tv_bank_name.text = info?.bankName ?: ""
        holder.itemView.setOnClickListener {
            // The listener captures info at bind time, so a recycled view reports the bean from
            // its latest bind.
            itemClick.invoke(info)
        }
    }

}
