/*
 * Shows Chinese medicine search results as a name plus a price-per-unit line, and passes the
 * tapped ChineseMedicineList to clickItem. A null list shows no rows. clearData swaps in a new
 * empty list instead of clearing the one passed in, then redraws.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.ChineseMedicineList
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView

/**
 *添加名方 中药 验方检索的适配器
 */
class ChineseMedicineSearchAdapter(
        private val context: Context?,
        var list: List<ChineseMedicineList>?,
        private val clickItem: (ChineseMedicineList) -> Unit
) : RecyclerView.Adapter<ChineseMedicineSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_chinese_medicine_search, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var info = list?.get(position)
        holder.itemView.findViewById<BoldTextView>(R.id.tv_mechanism_title).text = info?.genericName ?: ""
        // Any exception while formatting the price or unit is logged. The row then falls back to a
        // zero price with no unit, so one bad record does not stop the row from binding.
        try {
            // split items are priced and measured per split unit
            var isSplit = info?.isSplit == "1"
            // isSplit is true only for the exact string "1". Any other value, including null, uses
            // retailPrice and prodUnit.
            var price = if (isSplit) {
                info?.splitPrice
            } else {
                info?.retailPrice
            }

            // A missing price is formatted from "0". The text is the formatted price, then "元/",
            // then the unit name looked up from the split or product unit code.
            holder.itemView.findViewById<TextView>(R.id.tv_mechanism_content).text = DataUtlis.showPrice(price
                    ?: "0") + "元/" + if (isSplit) {
                ProdUnitDataUtil.getTcmProdUnit(info?.splitUnit)
            } else {
                ProdUnitDataUtil.getTcmProdUnit(info?.prodUnit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            holder.itemView.findViewById<TextView>(R.id.tv_mechanism_content).text = "0.00" + "元"
        }
        // info was read at bind time, so the click passes that same object.
        holder.itemView.setOnClickListener { clickItem(info!!) }
    }

    fun clearData() {
        list = ArrayList()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
