/*
 * Renders a mixed list of preview items and picks the layout by the item's class: diagnosis, herb
 * prescription or footer. The adapter's only data is list, which is the same ArrayList the caller
 * passed in, so once notified, changes made by either side show on both. Actions leave through the
 * three callbacks. The diagnosis button starts DiagnosisEditActivity, the herb rows call addItem
 * and editItem, and each footer bind calls refreshPrice.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.DiagnosisEditActivity
import com.selnevel.www.ui.prescription.bean.OrdMobileTcmDto
import com.selnevel.www.ui.prescription.bean.OrdPreviewPageDto
import com.selnevel.www.utils.DataUtlis

/**
 * Preview of a Chinese-herb prescription sheet before it is sent: the diagnosis row, the herb
 * prescriptions (each editable through editItem, more added through addItem) and the footer with
 * the price lines and the agreement toggle. Rows are OrdPreviewPageDto index items; any other item
 * shows as an empty row.
 */
class WmDrugAdapter(
    private val context: Activity,
    list: ArrayList<Any>,
    private val addItem: () -> Unit,//新增中草药处方
    private val editItem: (position: Int, tcmDto: OrdMobileTcmDto) -> Unit,//编辑中草药处方
    private val refreshPrice: () -> Unit//底部价格已刷新
) : RecyclerView.Adapter<WmDrugAdapter.ViewHolder>() {

    /** The adapter's own rows; the footer's agreement state is read back from here. */
    val list: ArrayList<Any> = list

    /** Replaces the rows with a copy of the given ones; callers then notify. */
    fun setList(list: List<Any>) {
        // The caller may pass the very list the adapter holds. In that case clear() would empty
        // the source before addAll copied it, leaving no rows.
        if (list === this.list) return
        this.list.clear()
        this.list.addAll(list)
    }

    object ItemType {
        const val DIAGNOSIS = 0
        const val CHINA_DRUG = 1
        const val FOOT = 2
        const val OTHER = 3
    }

    override fun getItemViewType(position: Int): Int = when (list[position]) {
        is OrdPreviewPageDto.IndexOrdMobileDiagnosisDto -> ItemType.DIAGNOSIS
        is OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto -> ItemType.CHINA_DRUG
        is OrdPreviewPageDto.IndexFootDto -> ItemType.FOOT
        else -> ItemType.OTHER
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = when (viewType) {
            ItemType.DIAGNOSIS -> R.layout.item_wm_drug_diagnosis
            ItemType.CHINA_DRUG -> R.layout.item_wm_drug_tcm
            ItemType.FOOT -> R.layout.item_wm_drug_foot
            else -> 0
        }
        // OTHER rows, and any view type without a layout, get a bare View that onBindViewHolder
        // leaves empty.
        return if (layout == 0) ViewHolder(View(context))
        else ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (val item = list[position]) {
            is OrdPreviewPageDto.IndexOrdMobileDiagnosisDto -> {
                val dto = item.ordMobileDiagnosisDto
                // Sex "1" shows 男, and any other value, null included, shows 女. A missing dto
                // shows blanks for name and age.
                holder.itemView.findViewById<TextView>(R.id.tv_patient_info).text =
                    "${dto?.userName ?: ""}  ${if (dto?.userSex == "1") "男" else "女"}  ${dto?.age ?: ""}"
                // A diagnosis without a name contributes an empty string, so the list keeps one
                // entry per diagnosis.
                val diagnosis = DataUtlis.caseLisToString(dto?.preDiagnosis2?.map { it.diseaseName ?: "" })
                holder.itemView.findViewById<TextView>(R.id.tv_diagnosis).text = diagnosis ?: ""
                // The result comes back to the activity under DiagnosisEditActivity.REQUEST_CODE.
                holder.itemView.findViewById<TextView>(R.id.btn_add_diagnosis).setOnClickListener {
                    // With no diagnoses yet, the editor starts from an empty list.
                    DiagnosisEditActivity.launch(context, dto?.preDiagnosis2 ?: ArrayList())
                }
            }
            is OrdPreviewPageDto.IndexOrdTcmPrescriptionResDto -> {
                val recycler = holder.itemView.findViewById<RecyclerView>(R.id.recycler_tcm)
                // A fresh layout manager and adapter are set on every bind, so a recycled row
                // never keeps another prescription's rows. editItem receives the index within this
                // prescription's fee list, not the adapter position.
                recycler.layoutManager = LinearLayoutManager(context)
                // Each card writes its 帖数 and 天数 fields back into its prescription, which the
                // screen checks before submitting.
                recycler.adapter = TemplateChineseDetailAdapter(
                    context, item.ordTcmPrescriptionResDto?.ordTcmFeeResDtoList
                ) { index, tcmDto -> editItem(index, tcmDto) }
                holder.itemView.findViewById<TextView>(R.id.btn_add_tcm).setOnClickListener { addItem() }
            }
            is OrdPreviewPageDto.IndexFootDto -> {
                // The total arrives already in yuan, formatted by PriceUtil.getTcmTotalPrice.
                holder.itemView.findViewById<TextView>(R.id.tv_total_price).text = "￥${item.totalPrice ?: "0"}"
                val layoutPrice = holder.itemView.findViewById<LinearLayout>(R.id.layout_price)
                // Cleared first, because rebinding the footer would otherwise add its price lines
                // a second time.
                layoutPrice.removeAllViews()
                // A null priceList leaves the block empty, and a missing title or price shows as
                // an empty string.
                item.priceList?.forEach { detail ->
                    val line = LayoutInflater.from(context).inflate(R.layout.item_wm_drug_price, layoutPrice, false)
                    line.findViewById<TextView>(R.id.tv_price_title).text = detail.priceTitle ?: ""
                    line.findViewById<TextView>(R.id.tv_price).text = detail.price ?: ""
                    layoutPrice.addView(line)
                }
                // Runs on every footer bind, after the price lines are rebuilt.
                refreshPrice()
                // The agreement state lives in the footer item, so it survives rebinding.
                val btnSure = holder.itemView.findViewById<TextView>(R.id.btn_sure_submit)
                // Set before the listener, so a recycled footer shows this item's state and not
                // the last one's.
                btnSure.isSelected = item.isSelect
                btnSure.setOnClickListener {
                    btnSure.isSelected = !btnSure.isSelected
                    item.isSelect = btnSure.isSelected
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
