/*
 * Shows the chosen inspection items as rows, followed by one footer row that holds the add button.
 * getItemCount is the list size plus one, and getItemViewType marks the last position as FOOT, so
 * the footer shows even when the list is null or empty. A footer click calls addItem, and a row's
 * delete button calls deleteItem with that row's entry. The adapter never changes the list in
 * either case, so callers edit list and then notify. clearData empties the same list in place and
 * redraws.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.widget.BoldTextView

/**
 * 添加检验的adapter
 */
class CheckoutAdapter(
        private val context: Context?,
        var list: ArrayList<OrdMobileWmFeeDetailDto>?,
        private val addItem: () -> Unit,
        private val deleteItem: (OrdMobileWmFeeDetailDto) -> Unit
) : RecyclerView.Adapter<CheckoutAdapter.ViewHolder>() {

    /**
     * These are the view type codes returned by getItemViewType and checked in both
     * onCreateViewHolder and onBindViewHolder. The two values must differ, or the footer cannot be
     * told apart from item rows.
     */
    object ItemType {
        val FOOT = 0 //添加按钮
        var CONTENT = 1 //检验列表
    }

    /**
     * Inflates the add-button layout for FOOT and the inspection row layout for any other type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View

        if (viewType == ItemType.FOOT) {//添加按钮
            itemView = LayoutInflater.from(context).inflate(R.layout.item_recycler_wm_add, parent, false)
        } else {//检验项目
            itemView = LayoutInflater.from(context).inflate(R.layout.item_checkout_recycle, parent, false)
        }
        return ViewHolder(itemView)
    }

    fun clearData() {
        list!!.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // the add button is the last row, after all list items
        return if (position == (if (list != null) list!!.size + 1 else 1) - 1) ItemType.FOOT else ItemType.CONTENT
    }

    /**
     * The extra row is the footer. For example, 3 items give 4 rows with the footer at position 3,
     * and a null list gives a single row, position 0, which is the footer.
     */
    override fun getItemCount(): Int {
        return if (list != null) 1 + list!!.size else 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        if (itemType == ItemType.FOOT) {
            // A null list is treated as empty when binding the footer. The label switches to "continue adding"
            // once at least one item exists.
            val contentStr = if ((list?.size ?: 0) > 0) "继续添加" else "添加检验"
            holder.itemView.findViewById<BoldTextView>(R.id.btn_add_wm).text = contentStr
            holder.itemView.setOnClickListener { addItem() }
        } else if (itemType == ItemType.CONTENT) {
            // Item positions match list indexes because the footer comes after all of them.
            holder.itemView.findViewById<BoldTextView>(R.id.tv_checkout_name).text = list?.get(position)?.feeName ?: ""

            // The repeat marker shows only when repeat is 1; null or any other value hides it.
            // Both branches set visibility because recycled holders keep the previous row's state.
            when (list?.get(position)?.repeat ?: 0) {
                1 -> {
                    holder.itemView.findViewById<BoldTextView>(R.id.view_repeat).visibility = View.VISIBLE
                }

                else -> {
                    holder.itemView.findViewById<BoldTextView>(R.id.view_repeat).visibility = View.GONE
                }
            }
            // The position is captured at bind time, so the callback gets the entry at that index
            // when the click happens.
            holder.itemView.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener { deleteItem(list!![position]) }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
