/*
 * Renders the editable list of prescribed western medicines, one row per entry and then one footer
 * row that calls addItem. Rows turn units, usage and frequency into text through ProdUnitDataUtil.
 * The delete button hands the entry to deleteItem, and tapping a row opens
 * WesternMedicineEditActivity for it. Binding also computes totalPrice and stores it on the entry
 * itself. clearData empties the held list in place, so any other holder of that same list sees it
 * emptied too.
 */
package com.selnevel.www.ui.prescription.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.activity.WesternMedicineEditActivity
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView

class WestMedicineAdapter(
    private val context: Context?,
    var list: ArrayList<OrdMobileWmFeeDetailDto>?,
    private val addItem: (() -> Unit),//添加药品
    private val deleteItem: ((OrdMobileWmFeeDetailDto) -> Unit)
) : RecyclerView.Adapter<WestMedicineAdapter.ViewHolder>() {

    object ItemType {
        val FOOT = 0//底部
        var CONTENT = 1//内容
            private set
    }

    /**
     * The footer sits at the position equal to the list size, just past the last entry. With three
     * entries, positions 0 to 2 are CONTENT and 3 is FOOT; a null list puts the footer at 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            (list?.size ?: 0) + 1 - 1 -> ItemType.FOOT
            else -> ItemType.CONTENT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == ItemType.FOOT) {
            ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_recycler_wm_add, parent, false)
            )
        } else {
            ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_recycler_western_medicine, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        // The count is one more than the number of entries, to make room for the footer, so a null
        // or empty list still shows the add row.
        return if (null == list) 0 + 1 else list!!.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This keeps the holder out of the recycled pool, so RecyclerView does not reuse its views
        // for another position.
        holder.setIsRecyclable(false)
        val itemViewType = getItemViewType(position)
        if (itemViewType == ItemType.FOOT) {
            // The footer label changes once at least one medicine is in the list.
            holder.itemView.findViewById<BoldTextView>(R.id.btn_add_wm).text =
                if ((list?.size ?: 0) > 0) "继续添加" else "添加西/成药"
            holder.itemView.setOnClickListener { addItem.invoke() }
        } else if (itemViewType == ItemType.CONTENT) {
            val item = list?.get(position)
            holder.itemView.findViewById<View>(R.id.view_line).visibility =
                if (position == 0) View.GONE else View.VISIBLE
            holder.itemView.findViewById<BoldTextView>(R.id.view_repeat).visibility =
                if (item != null && item.repeat == 1) View.VISIBLE else View.GONE
            holder.itemView.findViewById<BoldTextView>(R.id.tv_medicine_name).text =
                "" + item?.genericName + if (item?.prodName.isNullOrEmpty()) "" else " (" + item?.prodName + ")"
            holder.itemView.findViewById<BoldTextView>(R.id.tv_medicine_amount).text =
                "" + item?.amount + ProdUnitDataUtil.getWestProdUnit(item?.unit)
            holder.itemView.findViewById<TextView>(R.id.tv_specifications).text =
                "规格：" + item?.prodSpec
            holder.itemView.findViewById<TextView>(R.id.tv_usage).text =
                "用法：" + ProdUnitDataUtil.getWestUseType(item?.usageType) + ", 1次" + item?.singleDose + " " + ProdUnitDataUtil.getWestProdUnit(
                    item?.doseUnit
                ) + "," + ProdUnitDataUtil.getFrequency(item?.frequency) + ", 共" + item?.dayNum + "天"
            if (null != item && item.totalPrice == 0) {
                try {
                    // The price is retailPrice when the chosen unit equals the product unit,
                    // otherwise splitPrice; for example retailPrice 12 and amount 3 give a
                    // totalPrice of 36. Any exception, such as from a null price or amount, leaves
                    // totalPrice at 0, so the calculation runs again on the next bind.
                    val price =  if(item.unit == item.prodUnit) item.retailPrice else item.splitPrice
                    item.totalPrice = price!!.toInt() * item.amount!!.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    item.totalPrice = 0
                }

            }
            holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).text =
                "备注：" + (item?.remark ?: "")
            holder.itemView.findViewById<TextView>(R.id.tv_drug_remark).visibility =
                if (item?.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.itemView.findViewById<ImageButton>(R.id.btn_delete)
                .setOnClickListener { deleteItem.invoke(item!!) }
            holder.itemView.setOnClickListener {
                // The cast needs the adapter's context to be an Activity; the row position is
                // passed along with the item.
                WesternMedicineEditActivity.launch(context as Activity, item!!, position)
            }
        }
    }
    fun clearData() {
        this.list!!.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
