/*
 * Binds each Chinese-medicine template entry to a card with usage, frequency, post count, days,
 * remark, a herb count and price, and its herbs in a flow layout. Edits go straight into the
 * entry's ordMobilePrescription, either through text watchers or through bottom grid dialogs
 * opened on usage and frequency taps. Each bind removes the holder's previous watchers, fills the
 * fields, then adds new watchers. getSelectData marks the current code among the dialog options.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.PriceUtil
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.BoldEditTextView
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.FlowLayout

class TemplateChineseDetailAdapter(
    val context: Context, var list: List<OrdMobileTcmDto>?,
    private val editClick: (index: Int, OrdMobileTcmDto) -> Unit
) : RecyclerView.Adapter<TemplateChineseDetailAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_template_chinese_detail_recycler, parent, false))
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This must run before the setText calls below, or those calls would fire the old watchers
        // and overwrite the previous entry's amount, days and remark.
        holder.watchers.forEach { (field, watcher) -> field.removeTextChangedListener(watcher) }
        holder.watchers.clear()
        // model is null when the list or the entry's prescription is null; the fields then show
        // defaults and the new watchers have nothing to write to.
        val model = list?.get(position)?.ordMobilePrescription
        // The entry keeps references to this holder's fields, which show a different entry once
        // the holder is rebound.
        model?.edtAmount = holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number)
        model?.edtDays = holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days)
        // A missing usage code falls back to "906", the same code UsageClickListener preselects; a
        // missing frequency falls back to "12".
        holder.itemView.findViewById<TextView>(R.id.tv_usage).text =
            ProdUnitDataUtil.getTcmtUseType(model?.usageType ?: "906")
        holder.itemView.findViewById<TextView>(R.id.tv_day_number).text =
            ProdUnitDataUtil.getFrequency(model?.frequency ?: "12")
        // The "7" defaults appear only in the fields: the model's amount and dayNum stay null
        // until edited, because the watchers are added after setText.
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number).setText(
            model?.amount ?: "7")
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days).setText(
            model?.dayNum ?: "7")
        holder.itemView.findViewById<EditText>(R.id.edt_explain).setText(
            model?.remark ?: "")
        // The herb count and the single-post total both come from the same tcmList, with null
        // treated as empty, so the count is then 0.
        holder.itemView.findViewById<TextView>(R.id.tv_drug_info).text =
            "共 ${list?.get(position)?.tcmList?.size ?: 0} 味，单帖价¥${DataUtlis.showPrice(PriceUtil.getTcmSingleTotalPrice(list?.get(position)?.tcmList ?: ArrayList()).toString())}"

        holder.itemView.findViewById<FlowLayout>(R.id.recycler_doctor_advise_china).apply {
            horizontalSpacing = ScreenUtil.dip2px(this@TemplateChineseDetailAdapter.context, 6f)
            verticalSpacing = ScreenUtil.dip2px(this@TemplateChineseDetailAdapter.context, 6f)
            // The holder is reused, so herb views from the previously bound entry are cleared
            // before this entry's herbs are added.
            this.removeAllViews()
            for (item in list?.get(position)?.tcmList ?: ArrayList()) {
                val drug = LayoutInflater.from(this@TemplateChineseDetailAdapter.context).inflate(R.layout.item_doctor_advic_china_drug_recycler2, this, false)
                val tv_drug_name = drug.findViewById<TextView>(R.id.tv_drug_name)
                val tv_tip = drug.findViewById<TextView>(R.id.tv_tip)
                val tv_day_dose = drug.findViewById<TextView>(R.id.tv_day_dose)
                tv_tip.visibility = if (item.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv_drug_name.text = item.genericName ?: ""
                tv_tip.text = if (item.remark.isNullOrEmpty()) "" else item.remark
                // The dose text is singleDose followed by the unit name for doseUnit; a null
                // singleDose leaves only the unit.
                tv_day_dose.text = "${item.singleDose ?: ""}${ProdUnitDataUtil.getTcmProdUnit(item.doseUnit)}"

                drug.findViewById<TextView>(R.id.tv_drug_name).let {
                    val textPaint = it.paint
                    // Filling and stroking with a 0.7px stroke draws the herb name heavier than
                    // the surrounding text.
                    textPaint.style = Paint.Style.FILL_AND_STROKE
                    textPaint.strokeWidth = 0.7f
                }
                addView(drug)
            }
            // Once measured, wide items take a full row and the rest half a row
            post {
                NLog.e("flowLayout:  $width")
                children.forEach {
                    NLog.e("flowLayout  children:  ${it.measuredWidth}")
                    // For a 1000px layout, a 600px child is wider than 500 and spans 1000; a 300px
                    // child gets 500 minus 12dp in pixels. A height of -2 is WRAP_CONTENT.
                    if (it.measuredWidth > (measuredWidth / 2)) {
                        it.layoutParams = RelativeLayout.LayoutParams(measuredWidth, -2)
                    } else {
                        it.layoutParams = RelativeLayout.LayoutParams((measuredWidth / 2) - ScreenUtil.dip2px(this@TemplateChineseDetailAdapter.context, 12f), -2)
                    }
                }
            }
        }
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number).apply {
            holder.watch(this, AmountTextWatcher(model))
        }
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days).apply {
            holder.watch(this, DayNumTextWatcher(model))
        }
        holder.itemView.findViewById<EditText>(R.id.edt_explain).apply {
            holder.watch(this, RemarkTextWatcher(model))

        }

        holder.itemView.findViewById<BoldTextView>(R.id.btn_edit_medical)
            .setOnClickListener {
                // The click uses the position captured at bind time, and throws if the list or the
                // entry is null.
                editClick(position, list?.get(position) ?: throw NullPointerException())
            }
        holder.itemView.findViewById<BoldTextView>(R.id.btn_edit_medical).visibility = View.VISIBLE

        // New listeners are made on each bind so they carry this bind's model and holder; the
        // dialogs they open write back through them.
        holder.itemView.findViewById<TextView>(R.id.tv_usage).setOnClickListener(
            UsageClickListener(this, model, holder)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_day_number).setOnClickListener(
            FrequencyClickListener(this, model, holder)
        )

        // Gaining focus swaps in the bg_edit_line background; losing focus leaves it in place.
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number).background =
                    context.let { ContextCompat.getDrawable(it, R.drawable.bg_edit_line) }
            }
        }
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days).background =
                    context.let { ContextCompat.getDrawable(it, R.drawable.bg_edit_line) }
            }
        }

    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The watchers the last bind put on this card's fields. The next bind takes them off before
         * it fills the fields, so they no longer write into the entry shown before.
         */
        val watchers = ArrayList<Pair<EditText, TextWatcher>>()

        /**
         * Anything added here stays attached until the next bind on this holder removes it and
         * clears the list.
         */
        fun watch(field: EditText, watcher: TextWatcher) {
            watchers.add(field to watcher)
            field.addTextChangedListener(watcher)
        }
    }


    /**
     * Sets isSelect on beans whose codeKey equals selectId and returns the same beans in a new list;
     * isSelect is only ever set true here, never cleared.
     */
    internal fun getSelectData(selectId: String?, list: List<ProdUnitBean>): List<ProdUnitBean> {

        val temp = ArrayList<ProdUnitBean>()
        list.forEach {
            // This is a plain == comparison, so a null selectId marks only beans whose codeKey is
            // null.
            if (selectId == it.codeKey)
                it.isSelect = true
            temp.add(it)

        }
        return temp.toList()
    }
}
