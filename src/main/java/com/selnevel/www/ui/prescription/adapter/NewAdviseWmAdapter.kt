/*
 * Binds a nullable list of Western-drug fee detail rows into RecyclerView items inflated from
 * item_prescrpition_prod2, one row per entry. Each bind fills the drug name, amount, spec, remark,
 * usage line and price line, with ProdUnitDataUtil turning unit, usage and frequency codes into
 * text and DataUtlis formatting prices. The list is fixed at construction, and a null list shows
 * no rows.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil
import kotlinx.android.synthetic.main.item_prescrpition_prod2.view.*

/**
 * des: 西药 处方 Adapter
 */

class NewAdviseWmAdapter(private val context: Context, private val list: List<OrdMobileWmFeeDetailDto>?) : RecyclerView.Adapter<NewAdviseWmAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_prescrpition_prod2, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount gives 0 for a null list, so binding only runs when a list exists; the throw
        // lets data be non-null below.
        val data = list?.get(position) ?: throw NullPointerException()
        holder.itemView.run {
            // The product name is added in parentheses only when present, so generic "A" with
            // product "B" shows "A (B)".
            tv_west_drug_name.text = "${data.genericName}" + if (data.prodName.isNullOrEmpty()) "" else " (${data.prodName})"
            tv_west_drug_number.text = "${data.amount}${ProdUnitDataUtil.getWestProdUnit(data.unit)}"
            tv_west_specifications.text = "规格：" + "${data.prodSpec}"
            // The remark view is hidden when the remark is null or empty, though its text is still
            // set.
            this.tv_drug_remark.visibility = if (data.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
            this.tv_drug_remark.text = "备注：${data.remark ?: ""}"

            this.tv_west_usage.text = "用法: ${ProdUnitDataUtil.getWestUseType(data.usageType)}，" +
                    "1次${data.singleDose}${ProdUnitDataUtil.getWestProdUnit(data.doseUnit)}，" +
                    "${ProdUnitDataUtil.getFrequency(data.frequency)}，" +
                    "共 ${data.dayNum} 天"

            // Any exception while building the price line leaves just the bare "金额：" label.
            try {
                val loadPrice = StringBuilder().run {
                    append("金额：")
                    // Uses retailPrice when the dispensed unit equals the product unit, otherwise
                    // splitPrice.
                    append(DataUtlis.showPrice(if (data.unit == data.prodUnit) data.retailPrice else data.splitPrice))
                    append(" x ")
                    append(data.amount).append(ProdUnitDataUtil.getWestProdUnit(data.unit)).append(" = ")
                    append(DataUtlis.showPrice(data.totalPrice.toString()))
                    append('元')
                }
                // No spans are added, so this shows the same text as the plain string.
                val spannableString = SpannableStringBuilder(loadPrice.toString())

                tv_west_price.text = spannableString
            } catch (e: Exception) {
                e.printStackTrace()
                tv_west_price.text = "金额："
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
