/*
 * Binds a read-only list of western-drug template lines into RecyclerView rows, one row per dto.
 * Each bind builds the drug title, an optional remark, a usage line with the day count in red, and
 * a price line with the computed total in red. Unit, usage and frequency labels come from
 * ProdUnitDataUtil, and prices are formatted by DataUtlis.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileTemplateProdDetailDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil

class TemplateWestDetailAdapter(private val context: Context?, var list: List<OrdMobileTemplateProdDetailDto>?) : RecyclerView.Adapter<TemplateWestDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_template_west_detail_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never reached without a list.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dto = list?.get(position)
        //药品名称
        holder.itemView.findViewById<TextView>(R.id.tv_west_title).text = "${dto?.genericName}${if (dto?.prodName.isNullOrEmpty()) "" else " (${dto?.prodName})"} ${dto?.prodSpec}"
        holder.itemView.findViewById<TextView>(R.id.tv_west_number).text = "${dto?.prodSpec ?: ""} ${dto?.amount ?: ""}${ProdUnitDataUtil.getWestProdUnit(dto?.unit ?: "")}"
        //备注
        holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).text = "备注：${dto?.remark ?: ""}"
        // The remark row is hidden when the remark is null or empty, so no bare label is shown.
        holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).visibility = if (dto?.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        //用法、用量、天数
        val spannableString = SpannableStringBuilder("用法: ${ProdUnitDataUtil.getWestUseType(dto?.usageType)},1次${dto?.singleDose}${ProdUnitDataUtil.getWestProdUnit(dto?.doseUnit)},${ProdUnitDataUtil.getFrequency(dto?.frequency)},共 ${dto?.dayNum} 天")
        // Colours only the day count. The text ends with " <dayNum> 天", so lastIndexOf finds the
        // number near the end rather than an earlier equal digit, and the end at length - 2 leaves
        // out the trailing space and 天. For example, dayNum 7 colours just "7".
        spannableString.setSpan(ForegroundColorSpan(Color.RED), spannableString.lastIndexOf("${dto?.dayNum ?: ""}"), spannableString.length - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.itemView.findViewById<TextView>(R.id.tv_west_number).text = spannableString

        // The whole-package price applies when the chosen unit equals the product unit; otherwise
        // the split price is used.
        val price = if (dto?.unit == dto?.prodUnit) {
            dto?.prodPrice
        } else {
            dto?.splitPrice
        }
        // Price and amount each go through toInt, and a missing value counts as 0. For example,
        // price 12 and amount 3 give a total of 36.
        val date = (price?.toInt() ?: 0).times(dto?.amount?.toInt() ?: 0)
        val spaDu = SpannableStringBuilder("金额：${DataUtlis.showPrice(dto?.prodPrice.toString())} x ${dto?.amount}${ProdUnitDataUtil.getWestProdUnit(dto?.unit)} = ${DataUtlis.showPrice(date.toString())}元")
        // Red runs from the last occurrence of the formatted total up to, but not including, the
        // trailing 元.
        spaDu.setSpan(ForegroundColorSpan(Color.RED), spaDu.lastIndexOf(DataUtlis.showPrice(date.toString()).toString()), spaDu.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.itemView.findViewById<TextView>(R.id.tv_west_usage).text = spaDu

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
