/*
 * Displays western drug order rows in a RecyclerView. For each bean, the bind step fills the name,
 * the quantity with its unit, the spec, an optional remark, a usage summary and a price line.
 * Unit, usage-type and frequency codes are turned into text through ProdUnitDataUtil, and prices
 * through DataUtlis.showPrice. Building the price line sits in a try block, so a failure there
 * leaves only the label in that view.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView

/**
 * 西药
 */
class AdviseWmAdapter(
        private val context: Context,
        private val list: List<OrdMobileWmFeeDetailDto>?
) : RecyclerView.Adapter<AdviseWmAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_doctor_advic_west_drug, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list!![position]
        // The product name is appended in parentheses only when present; for example, generic "X"
        // and product "Y" show "X (Y)".
        holder.itemView.findViewById<BoldTextView>(R.id.tv_west_drug_name).text =
            "${bean.genericName}${if (bean.prodName.isNullOrEmpty()) {
                ""
            } else {
                " (${bean.prodName})"
            }}"//药品名称

        // The quantity is the amount followed directly by the unit text for bean.unit, with no
        // space between them.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_west_drug_number).text =
            "${bean.amount}${
                ProdUnitDataUtil.getWestProdUnit(
                    bean.unit
                )
            }"//数量
        holder.itemView.findViewById<TextView>(R.id.tv_west_specifications).text =
            "规格：${bean.prodSpec}" //规格
        // The remark view is hidden when there is no remark. Its text is still set on every bind,
        // so a recycled row does not keep an older remark.
        holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).visibility =
            if (bean.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).text = "备注：${bean.remark.orEmpty()}"

        // The usage summary joins the usage type, the single dose with its dose unit, the
        // frequency and the day count. For example, singleDose 2 and dayNum 3 give
        // "…，1次2<unit>，<frequency>，共 3 天".
        holder.itemView.findViewById<TextView>(R.id.tv_west_usage).text =
            "用法：${
                ProdUnitDataUtil.getWestUseType(
                    bean.usageType
                )
            }，1次${bean.singleDose}${
                ProdUnitDataUtil.getWestProdUnit(
                    bean.doseUnit
                )
            }，${
                ProdUnitDataUtil.getFrequency(
                    bean.frequency
                )
            }，共 ${bean.dayNum} 天"
        try {
            // The result reads "金额：<unit price> x <amount><unit> = ¥<total>"; for example, an
            // amount of 2 gives "金额：<p> x 2<unit> = ¥<t>".
            val countPrice = (StringBuilder()
                    .append("金额：")
                    .append(
                        DataUtlis.showPrice(
                            if (bean.unit == bean.prodUnit) {
                                bean.retailPrice
                            } else {
                                bean.splitPrice
                            }
                        )
                    )
                    .append(" x ")
                    .append(bean.amount)
                    .append(ProdUnitDataUtil.getWestProdUnit(bean.unit))
                    .append(
                        " = ¥"
                    )
                    .append(DataUtlis.showPrice(bean.totalPrice.toString()))
                    .toString())

            val spannableString = SpannableStringBuilder(countPrice)
            holder.itemView.findViewById<TextView>(R.id.tv_west_price).text = spannableString
        } catch (e: Exception) {
            // Any exception while building the price line is printed, and the view falls back to
            // the bare label so the bind still completes.
            e.printStackTrace()
            holder.itemView.findViewById<TextView>(R.id.tv_west_price).text = "金额："
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
