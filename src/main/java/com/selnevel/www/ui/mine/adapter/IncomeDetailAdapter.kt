/*
 * Shows a read-only list of ResultData income entries, each with its picture, title, formatted
 * totalFee, a status-based price colour and its creation time. Rows have no click handling, and a
 * null list gives zero rows.
 */
package com.selnevel.www.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.mine.bean.ResultData
import com.selnevel.www.utils.DataUtlis

import kotlinx.android.synthetic.main.item_income_detail.view.*

import java.text.SimpleDateFormat
import java.util.Date

class IncomeDetailAdapter(private val context: Context, private val list: List<ResultData>?) : RecyclerView.Adapter<IncomeDetailAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_income_detail, parent, false)
        )
        return view
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)
        holder.itemView.img_income_logo.loadImage(info?.picUrl)
        holder.itemView.tv_type_title.text = info?.title ?: ""
        // A null totalFee becomes the text "null" before formatting, and the result of
        // showPriceAllowZero is turned into a String for the TextView.
        holder.itemView.tv_income_price.text = DataUtlis.showPriceAllowZero(info?.totalFee.toString()).toString()
        // status 0 picks color_29CC96, and any other status, or a null row, picks color_333333.
        holder.itemView.tv_income_price.setTextColor(ContextCompat.getColor(context, if (info?.status == 0) R.color.color_29CC96 else R.color.color_333333))
        // createDate is read as epoch milliseconds, and a missing value falls back to 0, so the
        // row prints the epoch start in the device's time zone. A new SimpleDateFormat is built on
        // every bind.
        holder.itemView.tv_income_time.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(info?.createDate ?: 0))
    }
}
