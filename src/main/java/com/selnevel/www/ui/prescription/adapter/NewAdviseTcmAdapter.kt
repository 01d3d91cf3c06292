/*
 * Binds each OrdMobileTcmDto to a card showing the prescription remark, the number of tcmList
 * entries, a usage line and a FlowLayout holding one chip per tcmList entry. On every bind the
 * FlowLayout is emptied and refilled, so a recycled holder starts with no chips from the position
 * it showed before. Once the chips are added, a task posted to the FlowLayout sets each chip's
 * width from its measured width. A null list counts as zero items.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.FlowLayout

/**
 * 中成药
 */
class NewAdviseTcmAdapter(
    private val context: Activity,
    private val list: List<OrdMobileTcmDto>?
) : RecyclerView.Adapter<NewAdviseTcmAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_doctor_advic_china_drug2,
                parent, false
            )
        )
    }

    /**
     * A null list yields 0, so RecyclerView never calls onBindViewHolder with it.
     */
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The remark line is hidden when the remark is null or empty. Its text is still set on the
        // next line, so it is current whenever it becomes visible.
        holder.itemView.findViewById<TextView>(R.id.tv_china_drug_explain).visibility = if (list?.get(position)?.ordMobilePrescription?.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.tv_china_drug_explain).text = "说明: ${list?.get(position)?.ordMobilePrescription?.remark ?: ""}"
        // Inside the template a null tcmList prints as "null" rather than 0.
        holder.itemView.findViewById<TextView>(R.id.tv_advise_num).text = "共 ${list?.get(position)?.tcmList?.size } 味"
        // Each item must carry an ordMobilePrescription, because the usage line reads usageType,
        // amount, frequency and dayNum from it.
        val drugNum = list?.get(position)?.ordMobilePrescription!!
        // With amount 3 and dayNum 7 the text reads "用法: <use type>,共3贴,<frequency>,共 7 天".
        holder.itemView.findViewById<TextView>(R.id.tv_china_drug_usage).text = "用法: " + ProdUnitDataUtil.getTcmtUseType(drugNum.usageType)
            .toString() + ",共" + drugNum.amount + "贴," + ProdUnitDataUtil.getFrequency(drugNum.frequency) +
                ",共 " + drugNum.dayNum + " 天"

        val flowLayout = holder.itemView.findViewById<FlowLayout>(R.id.recycler_doctor_advise_china)
        flowLayout.horizontalSpacing = ScreenUtil.dip2px(context, 6f)
        flowLayout.verticalSpacing = ScreenUtil.dip2px(context, 6f)
        // Without this, the chips from earlier binds of this holder would pile up alongside the
        // new ones.
        flowLayout.removeAllViews()

        // A null tcmList becomes an empty list, so no chips are added.
        var item = list?.get(position)?.tcmList ?: arrayListOf()

        item.forEach {
            // The chip is inflated against the FlowLayout with attachToRoot false, so it gets that
            // parent's layout params, and it is added explicitly further down.
            val view = LayoutInflater.from(context).inflate(R.layout.item_doctor_advic_china_drug_recycler2, flowLayout, false)
            view.findViewById<TextView>(R.id.tv_drug_name_item).text = it.genericName ?: ""
            view.findViewById<TextView>(R.id.tv_drug_usage_item).visibility =
                if (it.remark.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            view.findViewById<TextView>(R.id.tv_drug_usage_item).text =
                if (it.remark.isNullOrEmpty()) {
                    ""
                } else {
                    it.remark
                }
            // The dose and unit are joined with no separator, and a null singleDose leaves only
            // the unit.
            view.findViewById<TextView>(R.id.tv_drug_weight_item).setText((it.singleDose
                ?: "") + ProdUnitDataUtil.getTcmProdUnit(it.doseUnit))
            // Drawing the name with fill plus a 0.7 px stroke makes it heavier than plain fill.
            view.findViewById<TextView>(R.id.tv_drug_name_item).paint.style = Paint.Style.FILL_AND_STROKE
            view.findViewById<TextView>(R.id.tv_drug_name_item).paint.strokeWidth = 0.7F
            flowLayout.addView(view)
        }

        // 宽度超过一半的子项占满一行，否则占半行
        flowLayout.post {
            // This runs from post(), after the chips have been measured, so measuredWidth is set.
            // For a 1000 px FlowLayout, a 600 px chip gets the full 1000 px, and a 300 px chip
            // gets 500 px minus dip2px(12).
            flowLayout.children.forEach {
                NLog.e("flowLayout  children:  ${it.measuredWidth}")
                if (it.measuredWidth > flowLayout.measuredWidth / 2) {
                    val params = RelativeLayout.LayoutParams(flowLayout.width, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    it.layoutParams = params
                } else {
                    val i = flowLayout.width / 2 - ScreenUtil.dip2px(context, 12f)
                    val params = RelativeLayout.LayoutParams(i, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    it.layoutParams = params
                }
            }
        }
    }

    /**
     * The holder caches no views, so each bind looks its views up again with findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
