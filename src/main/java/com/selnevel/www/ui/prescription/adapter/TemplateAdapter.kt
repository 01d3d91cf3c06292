/*
 * Shows prescription templates as cards and works in two modes set by editTemplate. In edit mode a
 * tap opens TemplateDetailActivity to edit that template, and the delete button asks for
 * confirmation before handing the position and item to itemClick. Otherwise a tap toggles the
 * template in selectMap. getMedicineData then merges the product lists of the selected templates,
 * and remark keeps the remark of the last template added. Every toggle redraws all rows so each
 * checkmark matches selectMap.
 */
package com.selnevel.www.ui.prescription.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.activity.TemplateDetailActivity
import com.selnevel.www.ui.prescription.bean.OrdMobileTemplateProdDetailDto
import com.selnevel.www.ui.prescription.bean.TemplateListBean
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.MessageDialog

class TemplateAdapter(
    private val context: Context,
    private val editTemplate: Boolean,
    private val type: Int,
    private val prodSourceHosId: String,
    private val prodSourceHosName: String,
    private val prodSourceType: String,
    var list: ArrayList<TemplateListBean?>?,
    private val itemClick: (position: Int, templateListBean: TemplateListBean?) -> Unit
) : RecyclerView.Adapter<TemplateAdapter.ViewHolder>() {
    // Selected templates, keyed by templateId
    private val selectMap by lazy { LinkedHashMap<String, List<OrdMobileTemplateProdDetailDto>>() }
    private var isDelete = false
    /**
     * Set only when a template is added to the selection and not cleared when it is deselected, so
     * it can belong to a template that is no longer selected.
     */
    var remark = ""
        private set

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_template_recycler, parent, false)
        )
    }

    override fun getItemCount() = list?.size ?: 0

    @SuppressLint("NotifyDataSetChanged")
    fun setDeleteState(isDelete: Boolean) {
        this.isDelete = isDelete
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)
        holder.itemView.findViewById<BoldTextView>(R.id.tv_template_name).text = info?.templateName ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_template_content).text = DataUtlis.caseLisToString(
            info?.ordMobileTemplateProdDetailDtoList?.map {
                // For example, genericName "A", prodName "B" and prodSpec "10mg" give "A (B)
                // 10mg", and the parentheses are dropped when prodName is null or empty; type 3
                // instead shows the single dose with its unit mapped through ProdUnitDataUtil.
                if (type != 3) "${it.genericName}${if (it.prodName.isNullOrEmpty()) "" else " (" + it.prodName + ")"} ${it.prodSpec}"
                else "${it.genericName} ${it.singleDose}${ProdUnitDataUtil.getTcmProdUnit(it.doseUnit)}"
            }?.toList()
        )
        holder.itemView.findViewById<TextView>(R.id.tv_template_content).compoundDrawablePadding = ScreenUtil.dip2px(context, 10f)
        // Edit mode hides the selector and shows the delete button, and selection mode does the
        // reverse.
        holder.itemView.findViewById<ImageView>(R.id.selector_template).visibility = if (editTemplate) View.GONE else View.VISIBLE
        holder.itemView.findViewById<ImageButton>(R.id.btn_delete).visibility = if (editTemplate) View.VISIBLE else View.GONE
        // Recomputed from selectMap on every bind, so a recycled row does not keep another
        // template's checkmark.
        holder.itemView.findViewById<ImageView>(R.id.selector_template).isSelected = selectMap.containsKey(info?.templateId)
        holder.itemView.setOnClickListener {
            if (editTemplate) {
                TemplateDetailActivity.launch(
                    context, type, TemplateDetailActivity.EDIT, prodSourceHosId, prodSourceHosName, prodSourceType,
                    info?.brandId ?: "", info
                )
            } else {
                val selectKey = info?.templateId
                // Toggles membership; on insertion a null templateId is stored under the key ""
                // and a null product list becomes an empty list.
                if (selectMap.containsKey(selectKey)) selectMap.remove(selectKey)
                else {
                    selectMap[info?.templateId ?: ""] = info?.ordMobileTemplateProdDetailDtoList
                        ?: ArrayList()
                    remark = info?.remark ?: ""
                }
                // A full redraw is used because only selectMap changed, and each row's checkmark
                // is read from it during binding.
                notifyDataSetChanged()
            }
        }
        holder.itemView.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
            // The position captured at bind time is what reaches itemClick.
            initDeleteDialog(position, info)
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so products follow the order in which templates were
     * selected; with nothing selected the result is empty.
     */
    fun getMedicineData(): List<OrdMobileTemplateProdDetailDto> {
        val data: MutableList<OrdMobileTemplateProdDetailDto> = ArrayList()
        selectMap.entries.forEach { data.addAll(it.value) }
        return data
    }

    private fun initDeleteDialog(
        position: Int,
        info: TemplateListBean?
    ) {
        val builder = MessageDialog.Builder(context)
        builder.apply {
            setMessage("确认删除？")
            // The adapter does not remove the row itself; deleting and refreshing are left to
            // itemClick.
            setCommit("确定") { builder4 ->
                itemClick.invoke(position, info)
                builder4!!.dismiss()
            }
            setCancel("取消") { builder5 ->
                builder5!!.dismiss()
            }
        }
        builder.show()
    }
}
