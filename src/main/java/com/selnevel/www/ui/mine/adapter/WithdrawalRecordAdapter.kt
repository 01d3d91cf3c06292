/*
 * Shows withdrawal records as a read-only list, with each row giving the amount behind a leading
 * minus sign and the creation time to the second. A null list gives zero rows.
 */
package com.selnevel.www.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.mine.bean.RecordList
import com.selnevel.www.utils.DataUtlis

import kotlinx.android.synthetic.main.item_withdrawal_record_recycler.view.*

import java.text.SimpleDateFormat
import java.util.Date

class WithdrawalRecordAdapter(private val context: Context, private val list: List<RecordList>?) : RecyclerView.Adapter<WithdrawalRecordAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_withdrawal_record_recycler, parent, false)
        )
        return view
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)
        // The minus is added as text in front of whatever showPriceAllowZero returns, and for a
        // null row the text "null" is what gets formatted.
        holder.itemView.tv_price.text = "-${DataUtlis.showPriceAllowZero(info?.amount.toString())}"
        // createDate is read as epoch milliseconds, and a null row or date falls back to 0. This
        // pattern includes seconds, unlike the income list.
        holder.itemView.tv_withdrawal_time.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(info?.createDate ?: 0))
    }
}
