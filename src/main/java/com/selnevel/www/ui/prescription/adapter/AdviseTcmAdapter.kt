/*
 * Binds each prescription in the list into one card of a RecyclerView and writes the card's edits
 * back into that prescription's ordMobilePrescription. onBindViewHolder first detaches the
 * previous bind's text watchers, then sets the card to editable or read-only, fills the fields and
 * rebuilds the drug chips. It then attaches new watchers and click listeners, which store edits on
 * the model and report them to the host through refreshPrice, editClick, saveTemplate and
 * useTemplate. The ViewHolder keeps only the list of attached watchers, and getSelectData marks
 * the entries of a unit list that match a chosen code key.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.ProdUnitBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.KeyBoardUtil
import com.selnevel.www.utils.NLog
import com.selnevel.www.utils.NumberToCH
import com.selnevel.www.utils.PriceUtil
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.BoldEditTextView
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.FlowLayout
import com.selnevel.www.widget.MoneyTextWatcher
import com.selnevel.www.widget.ProgressLayout

/**
 * isCloseInquiryOrd equal to "0" makes every card read-only. The callbacks are how the host learns
 * of edits: refreshPrice gets the position and item after any fee or amount change, and editClick
 * is shared by the edit button and the empty-list placeholder.
 */
class AdviseTcmAdapter(
    val context: Activity,
    private val isCloseInquiryOrd: String,
    private val list: MutableList<OrdMobileTcmDto>?,
    private val editClick: (index: Int, bean: OrdMobileTcmDto) -> Unit,
    private val deleteClick: (bean: OrdMobileTcmDto) -> Unit,
    private val saveTemplate: (bean: OrdMobileTcmDto) -> Unit,
    private val useTemplate: (index: Int) -> Unit,
    private val refreshPrice: (index: Int, bean: OrdMobileTcmDto) -> Unit
) : RecyclerView.Adapter<AdviseTcmAdapter.ViewHolder>() {

    /**
     * Built once, on the first editable bind, and then shared by the usage and frequency labels of
     * every card; the !! throws if the drawable resource cannot be loaded.
     */
    private val drawableRight by lazy {
        ContextCompat.getDrawable(context, R.mipmap.ic_usage_select)!!.apply {
            //这一步必须要做,否则不会显示.
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_doctor_advic_china_drug, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null list counts as empty, so onBindViewHolder runs only when the list is non-null; that
     * is why the list!! calls below cannot throw.
     */
    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Runs before any setText in this bind, so filling the fields for this position does not
        // fire watchers that still point at the prescription this row showed before.
        holder.watchers.forEach { (field, watcher) -> field.removeTextChangedListener(watcher) }
        holder.watchers.clear()

        // Can be null; every read and write on it is null-safe, so a missing prescription shows
        // the fallback texts and drops edits.
        val ordMobilePrescription = list?.get(position)?.ordMobilePrescription
        // Points the prescription at this row's amount and days fields on each bind, so code
        // holding the prescription reaches the fields that currently show it.
        ordMobilePrescription?.edtAmount = holder.itemView.findViewById(R.id.edt_post_number)
        ordMobilePrescription?.edtDays = holder.itemView.findViewById(R.id.edt_days)

        //当检验医嘱关闭或者协定方 或者配方 无法编辑
        if (isCloseInquiryOrd == "0" || list?.get(position)?.type == "2" || list?.get(position)?.type == "3") {
            // Read-only card: the template and edit controls are hidden, the tap arrows are
            // removed and every input is disabled, while the explanation block stays visible only
            // when there is a remark to read.
            holder.itemView.findViewById<LinearLayout>(R.id.layout_edit_template).visibility =
                View.GONE
            holder.itemView.findViewById<BoldTextView>(R.id.btn_edit_medical).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.layout_explain).visibility =
                if (ordMobilePrescription?.remark.isNullOrEmpty()) View.GONE else View.VISIBLE

            holder.itemView.findViewById<BoldTextView>(R.id.tv_usage)
                .setCompoundDrawables(null, null, null, null)
            holder.itemView.findViewById<BoldTextView>(R.id.tv_day_number)
                .setCompoundDrawables(null, null, null, null)
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine).isEnabled =
                false
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).isEnabled = false

            holder.itemView.findViewById<BoldTextView>(R.id.tv_usage).isEnabled = false
            holder.itemView.findViewById<ImageButton>(R.id.btn_open_manage_price).isEnabled = false
            holder.itemView.findViewById<BoldTextView>(R.id.tv_day_number).isEnabled = false
            // 处方数量
            holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number).isEnabled = false
            // 用药天数
            holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days).isEnabled = false
            // 管理费
            holder.itemView.findViewById<EditText>(R.id.edt_manage_price).isEnabled = false
            // 使用说明
            holder.itemView.findViewById<EditText>(R.id.edt_explain).isEnabled = false
            // 配置费
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price).isEnabled =
                false
        } else {
            // Editable card. The decoction fee field is the one input not always enabled here; it
            // follows decoctionFlag, so it is editable only when the flag is "0".
            holder.itemView.findViewById<LinearLayout>(R.id.layout_edit_template).visibility =
                View.VISIBLE
            holder.itemView.findViewById<BoldTextView>(R.id.btn_edit_medical).visibility =
                View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.layout_explain).visibility =
                View.VISIBLE

            // Uses the shared drawable from above; with no bounds set it would not draw.
            holder.itemView.findViewById<BoldTextView>(R.id.tv_usage)
                .setCompoundDrawables(null, null, drawableRight, null)
            holder.itemView.findViewById<BoldTextView>(R.id.tv_day_number)
                .setCompoundDrawables(null, null, drawableRight, null)

            holder.itemView.findViewById<ImageButton>(R.id.btn_open_manage_price).isEnabled = true
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine).isEnabled = true
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).isEnabled = true
            holder.itemView.findViewById<BoldTextView>(R.id.tv_usage).isEnabled = true
            holder.itemView.findViewById<BoldTextView>(R.id.tv_day_number).isEnabled = true
            // 处方数量
            holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number).isEnabled = true
            // 用药天数
            holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days).isEnabled = true
            // 管理费
            holder.itemView.findViewById<EditText>(R.id.edt_manage_price).isEnabled = true
            // 使用说明
            holder.itemView.findViewById<EditText>(R.id.edt_explain).isEnabled = true

            // 配置费
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price).isEnabled =
                ordMobilePrescription?.decoctionFlag == "0"
        }

        // The fee row and the manage-price toggle use the same test on serviceFee, so at bind time
        // the toggle's selected state matches whether the row is shown.
        holder.itemView.findViewById<LinearLayout>(R.id.layout_manage_price).visibility =
            if (DataUtlis.showPrice(ordMobilePrescription?.serviceFee ?: "").isEmpty()) View.GONE else View.VISIBLE

        // 保存 模板
        holder.itemView.findViewById<TextView>(R.id.btn_advise_save_template).visibility =
            if (list?.get(position)?.tcmList.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The hospital label is hidden when the source hospital name is null or empty; its text is
        // set just below.
        holder.itemView.findViewById<TextView>(R.id.tv_advise_hospital).visibility =
            if (list?.get(position)?.prodSourceHosName.isNullOrEmpty()) View.GONE else View.VISIBLE

        // 管理费
        holder.itemView.findViewById<EditText>(R.id.edt_manage_price)
            .setText(DataUtlis.showPrice(ordMobilePrescription?.serviceFee ?: ""))

        // 处方 pos
        holder.itemView.findViewById<BoldTextView>(R.id.tv_advise_pos).text =
            if (list!!.size > 1) "处方" + NumberToCH.numberToCH(position + 1) else "处方信息"

        // 药品来源医院
        holder.itemView.findViewById<TextView>(R.id.tv_advise_hospital).text =
            list[position].prodSourceHosName ?: ""

        // 处方药用法
        holder.itemView.findViewById<BoldTextView>(R.id.tv_usage).text =
            ProdUnitDataUtil.getTcmtUseType(ordMobilePrescription?.usageType ?: "906")
        // 处方药用法频次
        holder.itemView.findViewById<BoldTextView>(R.id.tv_day_number).text =
            ProdUnitDataUtil.getFrequency(ordMobilePrescription?.frequency ?: "12")
        // 处方数量
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number)
            .setText(ordMobilePrescription?.amount ?: "7")
        // 处方天数
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days)
            .setText(ordMobilePrescription?.dayNum ?: "7")
        // 使用说明
        holder.itemView.findViewById<EditText>(R.id.edt_explain)
            .setText(ordMobilePrescription?.remark ?: "")


        // Shows the number of herbs and the single-dose price. PriceUtil.getTcmSingleTotalPrice
        // gets an empty list when tcmList is null, and its result passes through toString before
        // DataUtlis.showPrice formats it.
        holder.itemView.findViewById<TextView>(R.id.tv_drug_info).text = "共 ${
            list[position].tcmList?.size ?: 0
        } 味，单帖价¥${
            DataUtlis.showPrice(
                PriceUtil.getTcmSingleTotalPrice(list[position].tcmList ?: mutableListOf())
                    .toString()
            )
        }"

        // The empty view must be set before showEmpty can use it.
        holder.itemView.findViewById<ProgressLayout>(R.id.progressLayout)
            .setEmptyViewRes(R.layout.empty_tcm_drug)

        // With no herbs, the placeholder's action opens the same editor as the edit button, for
        // the same position.
        if (list[position].tcmList.isNullOrEmpty()) {
            holder.itemView.findViewById<ProgressLayout>(R.id.progressLayout).showEmpty {
                editClick(position, list!![position])
            }
        } else {
            holder.itemView.findViewById<ProgressLayout>(R.id.progressLayout).showContent()
        }

        //  处方内药品
        val drugList: FlowLayout =
            holder.itemView.findViewById<FlowLayout>(R.id.recycler_doctor_advise_china)

        // 6 dp is converted to pixels for this screen's density before it is given to the
        // FlowLayout.
        drugList.horizontalSpacing = ScreenUtil.dip2px(context, 6f)
        drugList.verticalSpacing = ScreenUtil.dip2px(context, 6f)

        // A recycled row still holds the previous prescription's chips, so they are removed before
        // this prescription's chips are added.
        drugList.removeAllViews()
        // One chip per herb is inflated into the FlowLayout, but attachToRoot is false, so each
        // chip joins the layout only through the addView call at the end.
        list[position].tcmList?.forEach {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_doctor_advic_china_drug_recycler2, drugList, false)
            // 处方药品名称
            val tvAdviseTcmName: TextView = view.findViewById(R.id.tv_advise_tcm_name)
            // 处方药品备注
            val tvAdviseTcmUsage: TextView = view.findViewById(R.id.tv_advise_tcm_usage)
            // 处方药品规格
            val tvAdviseTcmWeight: TextView = view.findViewById(R.id.tv_advise_tcm_weight)

            // The remark line takes no space when the herb has no remark.
            tvAdviseTcmUsage.visibility = if (it.remark.isNullOrEmpty()) View.GONE else View.VISIBLE


            tvAdviseTcmName.text = it.genericName ?: ""
            tvAdviseTcmUsage.text = it.remark ?: ""
            // The dose number is followed directly by the unit text from
            // ProdUnitDataUtil.getTcmProdUnit; a null dose leaves only the unit.
            tvAdviseTcmWeight.text = "${it.singleDose ?: ""}${ProdUnitDataUtil.getTcmProdUnit(it.doseUnit)}"

            // This is the chip's own TextPaint, so stroking it bolds only this name.
            val bold = tvAdviseTcmName.paint
            bold.style = Paint.Style.FILL_AND_STROKE //描边加粗
            bold.strokeWidth = 0.7f //设置加粗后的空心宽度
            drugList.addView(view)
        }

        // Posted so it runs after the layout pass, when the container's width and the chips'
        // measured widths are known.
        drugList.post {
            NLog.e("flowLayout:  " + drugList.width)
            drugList.children.forEach {
                NLog.e("flowLayout  children:  " + it.measuredWidth)
                // Chips wider than half the container take a full row; the others get half a row
                // less 12 dp. With a 1000 px container, a 600 px chip becomes 1000 px wide and a
                // 300 px chip becomes 500 px minus dip2px(12).
                if (it.measuredWidth > drugList.measuredWidth / 2) {
                    // 创建布局参数
                    val layoutParams = RelativeLayout.LayoutParams(
                        // 基于View容器组件宽度设置
                        drugList.width,

                        ViewGroup.LayoutParams.WRAP_CONTENT        // 高度

                    )
                    // 设置布局参数
                    it.layoutParams = layoutParams
                } else {
                    // 创建布局参数
                    val layoutParams = RelativeLayout.LayoutParams(
                        // 基于View容器组件宽度设置
                        drugList.width / 2 - ScreenUtil.dip2px(context, 12f),

                        ViewGroup.LayoutParams.WRAP_CONTENT        // 高度
                    )
                    // 设置布局参数
                    it.layoutParams = layoutParams
                }
            }

        }

        // Attached through holder.watch so the next bind can detach it. MoneyTextWatcher passes
        // the field's text to the TextChanged callback set below.
        val replaceWatcher =
            MoneyTextWatcher(holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price))
        holder.watch(holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price), replaceWatcher)
        replaceWatcher.setTextChanged(object : MoneyTextWatcher.TextChanged {
            override fun afterTextChanged(s: String) {
                // An empty field clears the stored fee instead of parsing it.
                if (s.isEmpty()) {
                    ordMobilePrescription?.decoctionFee = ""
                } else {
                    // Stores the amount as an integer count of 1/10000 units. For example, "12.5"
                    // becomes 125000. The product is rounded to the nearest unit.
                    ordMobilePrescription?.decoctionFee = Math.round(s.toDouble() * 10000).toInt().toString()
                }


                // The item is read from the list by the position captured at bind time.
                refreshPrice(position, list[position])

            }
        })

        // Attached after edt_manage_price was filled above, so the fill does not fire it.
        val manageWatcher =
            MoneyTextWatcher(holder.itemView.findViewById(R.id.edt_manage_price))
        holder.watch(holder.itemView.findViewById<EditText>(R.id.edt_manage_price), manageWatcher)
        manageWatcher.setTextChanged(object : MoneyTextWatcher.TextChanged {
            override fun afterTextChanged(s: String) {
                if (s.isEmpty()) {
                    ordMobilePrescription?.serviceFee = ""
                } else {
                    // Same scale as the decoction fee: "0.35" becomes 3500.
                    ordMobilePrescription?.serviceFee = Math.round(s.toDouble() * 10000).toInt().toString()
                }

                refreshPrice(position, list[position])
            }
        })


        // Amount and days are filled before their watchers are added, so filling them writes
        // nothing back to the model.
        holder.watch(holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number),
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // The text is stored as typed, so an empty field stores "", and the host is asked
                // to recompute the price.
                override fun afterTextChanged(s: Editable?) {
                    ordMobilePrescription?.amount = s.toString()
                    refreshPrice(position, list[position])
                }
            }
        )

        // 处方天数
        holder.watch(holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days),
                DayNumTextWatcher(ordMobilePrescription)
            )

        // 使用说明
        holder.watch(holder.itemView.findViewById<EditText>(R.id.edt_explain),
                RemarkTextWatcher(ordMobilePrescription)
            )


        // Uses the same callback and arguments as the empty placeholder above.
        holder.itemView.findViewById<BoldTextView>(R.id.btn_edit_medical).setOnClickListener {
            editClick(position, list!![position])
        }

        // 用法
        holder.itemView.findViewById<BoldTextView>(R.id.tv_usage)
            .setOnClickListener(UsageTypeClickListener(this, ordMobilePrescription, holder))

        // Like the usage label, the listener gets this adapter, the prescription and the holder.
        holder.itemView.findViewById<BoldTextView>(R.id.tv_day_number)
            .setOnClickListener(FrequencyClickListener(this, ordMobilePrescription, holder))

        // 配置费是否使用

        if (ordMobilePrescription?.decoctionFlag == "0") {

            // Flag "0" highlights the config button and fills the fee field from decoctionFee. Any
            // other value, null included, highlights the "no" button.
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine).background =
                ContextCompat.getDrawable(context, R.drawable.bg_select_ziji)
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_636363
                )
            )
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).background = null
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price)
                .setText(DataUtlis.showPrice(ordMobilePrescription?.decoctionFee ?: ""))
        } else {
            // The fee field's text is not set in this branch.
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).background =
                ContextCompat.getDrawable(context, R.drawable.bg_select_ziji)
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine)
                .setTextColor(ContextCompat.getColor(context, R.color.color_636363))
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine).background =
                null
        }

        // 配置费计算
        holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine).setOnClickListener {
            // Choosing config sets the flag to "0", enables the field, refills it from the stored
            // fee and opens the keyboard on it.
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine).background =
                ContextCompat.getDrawable(context, R.drawable.bg_select_ziji)
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_636363
                )
            )
            // Stored on the model at once, so a later bind draws the same choice.
            ordMobilePrescription?.decoctionFlag = "0"
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).background = null
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price).isEnabled = true
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price)
                .setText(DataUtlis.showPrice(ordMobilePrescription?.decoctionFee ?: ""))
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price).requestFocus()
            KeyBoardUtil.openKeyBord(
                holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price),
                context
            )
        }

        // Choosing no sets the flag to "1" and empties the field. Since the money watcher is
        // attached, the setText("") stores an empty decoctionFee and calls refreshPrice.
        holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).setOnClickListener {

            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine).background =
                ContextCompat.getDrawable(context, R.drawable.bg_select_ziji)
            holder.itemView.findViewById<TextView>(R.id.btn_no_replace_medicine)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine)
                .setTextColor(ContextCompat.getColor(context, R.color.color_666666))
            ordMobilePrescription?.decoctionFlag = "1"
            holder.itemView.findViewById<TextView>(R.id.btn_config_replace_medicine).background =
                null
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price).isEnabled = false
            // This runs the replace-price watcher with an empty string.
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price).setText("")
            holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price).clearFocus()
            KeyBoardUtil.closeKeyBord(
                holder.itemView.findViewById<AppCompatEditText>(R.id.edt_replace_price),
                context
            )
        }

        // 管理费用
        //服务费 管理费
        holder.itemView.findViewById<ImageButton>(R.id.btn_open_manage_price).isSelected =
            DataUtlis.showPrice(ordMobilePrescription?.serviceFee ?: "").isNotEmpty()
        //服务费管理费
        holder.itemView.findViewById<ImageButton>(R.id.btn_open_manage_price)
            .setOnClickListener {


                // isSelected stands for the fee row being open. Opening shows and enables the
                // field, refills it from serviceFee and opens the keyboard on it.
                if (!holder.itemView.findViewById<ImageButton>(R.id.btn_open_manage_price).isSelected) {
                    holder.itemView.findViewById<LinearLayout>(R.id.layout_manage_price).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<EditText>(R.id.edt_manage_price).isEnabled = true
                    holder.itemView.findViewById<EditText>(R.id.edt_manage_price)
                        .setText(DataUtlis.showPrice(ordMobilePrescription?.serviceFee ?: ""))
                    holder.itemView.findViewById<EditText>(R.id.edt_manage_price).requestFocus()
                    KeyBoardUtil.openKeyBord(
                        holder.itemView.findViewById<EditText>(R.id.edt_manage_price),
                        context
                    )
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.layout_manage_price).visibility =
                        View.GONE
                    holder.itemView.findViewById<EditText>(R.id.edt_manage_price).isEnabled = false
                    // Closing empties the field, and the manage watcher then stores an empty
                    // serviceFee and calls refreshPrice.
                    holder.itemView.findViewById<EditText>(R.id.edt_manage_price).setText("")
                    holder.itemView.findViewById<EditText>(R.id.edt_manage_price).clearFocus()
                    KeyBoardUtil.closeKeyBord(
                        holder.itemView.findViewById<EditText>(R.id.edt_manage_price),
                        context
                    )

                }
                // Flipped after either branch, so the next tap takes the other branch.
                holder.itemView.findViewById<ImageButton>(R.id.btn_open_manage_price).isSelected =
                    !holder.itemView.findViewById<ImageButton>(R.id.btn_open_manage_price).isSelected
            }


        // Only shown when the prescription has herbs; it passes the whole item to the host.
        holder.itemView.findViewById<TextView>(R.id.btn_advise_save_template)
            .setOnClickListener {
                saveTemplate(list!![position])
            }

        holder.itemView.findViewById<TextView>(R.id.btn_advise_use_template)
            .setOnClickListener {
                useTemplate(position)
            }

        // Only gaining focus changes the background; losing focus leaves it as it is.
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number)
            .setOnFocusChangeListener { _, b ->
                if (b) {
                    holder.itemView.findViewById<BoldEditTextView>(R.id.edt_post_number).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_edit_line)
                }
            }
        holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days)
            .setOnFocusChangeListener { _, b ->
                if (b) {
                    holder.itemView.findViewById<BoldEditTextView>(R.id.edt_days).background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.bg_edit_line
                        )
                }
            }
    }

    /**
     * Keeps no view references; every view is looked up with findViewById on each bind, and the
     * holder keeps only the watcher list.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The watchers the last bind put on this row's fields. The next bind takes them off before
         * it fills the fields, so they no longer write into the prescription shown before.
         */
        val watchers = ArrayList<Pair<EditText, TextWatcher>>()

        /**
         * Keeps each field paired with the exact watcher instance, since removeTextChangedListener
         * needs that instance to detach it.
         */
        fun watch(field: EditText, watcher: TextWatcher) {
            watchers.add(field to watcher)
            field.addTextChangedListener(watcher)
        }
    }

    /**
     * 得到被选择的数据 高亮显示
     */
    internal fun getSelectData(selectId: String, list: List<ProdUnitBean>): List<ProdUnitBean> {
        // Changes the passed items in place and returns them in a new list. Items whose codeKey
        // does not match keep their earlier isSelect, so with selectId "12" and keys "11" and "12"
        // only the second is set to true.
        return list.map {
            if (selectId == it.codeKey) {
                it.isSelect = true
            }
            it
        }.toList()
    }
}
