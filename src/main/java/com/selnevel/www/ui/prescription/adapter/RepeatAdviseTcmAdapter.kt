/*
 * Binds a nullable list of TCM prescriptions into RecyclerView rows from
 * item_doctor_advic_china_drug_repeat. Each row shows the prescription remark and a usage line,
 * and sets up a nested RepeatAdviseTcmItemAdapter for that prescription's tcmList of herbs. Two
 * private helpers work as a pair: getTotalPrice sums the herb fee details, and getTotalPriceText
 * adds decoction and service fees to that sum and formats the result with DataUtlis.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobilePrescription
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmFeeDetailDto
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil
import kotlinx.android.synthetic.main.item_doctor_advic_china_drug_repeat.view.*

class RepeatAdviseTcmAdapter(
    private val context: Activity,
    private val list: List<OrdMobileTcmDto>?
) : RecyclerView.Adapter<RepeatAdviseTcmAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_doctor_advic_china_drug_repeat, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 备注
        holder.itemView.tv_china_drug_explain.visibility =
            if (list?.get(position)?.ordMobilePrescription?.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.tv_china_drug_explain.text = "说明: ${list?.get(position)?.ordMobilePrescription?.remark ?: ""}"

        // The !! holds here because a null list gives a count of 0, so binding never runs.
        val data = list!![position].ordMobilePrescription

        // A fresh nested adapter is made on every bind, so a recycled row always shows the herbs
        // of its current position.
        holder.itemView.recycler_doctor_advise_china.adapter = RepeatAdviseTcmItemAdapter(context, list[position].tcmList)
        // The amount is shown as the number of 贴, followed by the frequency text and the day
        // count.
        holder.itemView.tv_china_drug_usage.text =
            "用法: ${ProdUnitDataUtil.getTcmtUseType(data.usageType)}, " +
                    "共${data.amount}贴, " +
                    "${ProdUnitDataUtil.getFrequency(data.frequency)}, " +
                    "共 ${data.dayNum} 天"
    }

    /**
     * 获取 总金额
     */
    private fun getTotalPriceText(ordMobilePrescription: OrdMobilePrescription?, tcmList: List<OrdMobileTcmFeeDetailDto>): String {
        // Throws on a null prescription, and smart-casts it to non-null for the branches below.
        ordMobilePrescription!!
        // An empty fee or "0" counts as absent, and a present fee is parsed with toInt and added
        // to the herb total; for example, a herb total of 12.5 with decoctionFee "3" and no
        // serviceFee gives showPrice("15.5").
        return when {
            (ordMobilePrescription.decoctionFee.isNullOrEmpty() || ordMobilePrescription.decoctionFee == "0") && (ordMobilePrescription.serviceFee.isNullOrEmpty() || ordMobilePrescription.serviceFee == "0") -> DataUtlis.showPrice(getTotalPrice(tcmList).toString()).toString()

            (!ordMobilePrescription.decoctionFee.isNullOrEmpty()) && ordMobilePrescription.decoctionFee != "0" && (ordMobilePrescription.serviceFee.isNullOrEmpty() || ordMobilePrescription.serviceFee == "0") -> DataUtlis.showPrice((getTotalPrice(tcmList) + ordMobilePrescription.decoctionFee!!.toInt()).toString()).toString()

            (!ordMobilePrescription.serviceFee.isNullOrEmpty()) && ordMobilePrescription.serviceFee != "0" && (ordMobilePrescription.decoctionFee.isNullOrEmpty() || ordMobilePrescription.decoctionFee == "0") -> DataUtlis.showPrice((getTotalPrice(tcmList) + ordMobilePrescription.serviceFee!!.toInt()).toString()).toString()

            else -> DataUtlis.showPrice((getTotalPrice(tcmList) + ordMobilePrescription.decoctionFee!!.toInt() + ordMobilePrescription.serviceFee!!.toInt()).toString()).toString()
        }
    }

    /**
     * 获取 总费用
     */
    private fun getTotalPrice(list: List<OrdMobileTcmFeeDetailDto>): Double {
        // Each totalPrice is parsed as a Double; if any one fails to parse, the whole total
        // becomes 0.0 rather than a partial sum.
        return try {
            list.sumByDouble {
                it.totalPrice.toDouble()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0.toDouble()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
