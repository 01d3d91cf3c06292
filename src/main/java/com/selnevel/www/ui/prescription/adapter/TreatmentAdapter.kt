/*
 * Shows a list of fee items as editable rows, followed by one footer row that asks for more items
 * to be added. Content rows display the name, unit and a repeat marker. Their quantity field
 * writes each edit back into the item's amount and recomputes totalPrice from retailPrice. Adding
 * and deleting are handed to the addItem and deleteItem callbacks, and each bound item keeps a
 * reference to its quantity EditText in edtNumber.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.utils.ProdUnitDataUtil
import com.selnevel.www.widget.BoldTextView

/**
 *@package: 治疗费用明细的适配器
 *@classFile: TreatmentAdapter
 */
class TreatmentAdapter(
    private val context: Context?,
    var list: ArrayList<OrdMobileWmFeeDetailDto>?,
    private val addItem: () -> Unit,
    private val deleteItem: (OrdMobileWmFeeDetailDto) -> Unit
) : RecyclerView.Adapter<TreatmentAdapter.ViewHolder>() {

    /**
     * View type codes: FOOT is 0 for the trailing add row and CONTENT is 1 for fee rows.
     */
    object ItemType {
        val FOOT = 0
        var CONTENT = 1
            private set
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View
        val viewHolder: ViewHolder
        if (viewType == ItemType.FOOT) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_recycler_wm_add, parent, false)
            viewHolder = ViewHolder(itemView)
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_treatment_recycle, parent, false)
            viewHolder = ViewHolder(itemView)
        }
        return viewHolder
    }

    /**
     * 清除诊疗项目
     */
    fun clearData() {
        // The list must be non-null here; after clearing, only the footer row remains.
        list!!.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits at the index equal to the list size, one past the last item. With 3
        // items, positions 0-2 are content and 3 is the footer; a null list puts the footer at 0.
        return if (position == (list?.size?.plus(1) ?: 1) - 1) {
            ItemType.FOOT
        } else {
            ItemType.CONTENT
        }
    }

    override fun getItemCount(): Int {
        // One extra slot is reserved for the footer, so even a null or empty list shows the add
        // row.
        return if (list != null) list!!.size + 1 else 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            ItemType.FOOT -> {
                // The footer label changes as soon as at least one item exists.
                holder.itemView.findViewById<BoldTextView>(R.id.btn_add_wm).text =
                    if ((list?.size ?: 0) > 0) "继续添加" else "添加检验"

                // The whole footer row is clickable and hands the add action to the owner through
                // addItem.
                holder.itemView.setOnClickListener {
                    addItem()
                }
            }
            ItemType.CONTENT -> {
                // A recycled row still carries the watcher from its previous item in the tag. It
                // is removed first so the setText below does not write this row's text into that
                // old item.
                val edt = holder.itemView.findViewById<EditText>(R.id.edt_treatment_number)
                (edt.tag as? TextWatcher)?.let { edt.removeTextChangedListener(it) }
                // Captured once so the watcher below updates this binding's item.
                val item = list!![position]
                holder.itemView.findViewById<EditText>(R.id.edt_treatment_number).hint = if (list?.get(position)?.amount.isNullOrEmpty()) {
                    "输入数量"
                } else {
                    ""
                }
                //名称
                holder.itemView.findViewById<BoldTextView>(R.id.tv_treatment_name).text = list?.get(position)?.feeName
                    ?: ""
                //数量
                holder.itemView.findViewById<EditText>(R.id.edt_treatment_number).setText(list?.get(position)?.amount ?: "")
                //单位
                holder.itemView.findViewById<TextView>(R.id.tv_treatment_number).text = ProdUnitDataUtil.getTreatment(list?.get(position)?.unit ?: "")
                        ?: ""

                // Exposes this row's quantity field through the item.
                list!![position].edtNumber = holder.itemView.findViewById(R.id.edt_treatment_number)
                // The repeat marker shows only when repeat equals 1; a null repeat counts as 0.
                holder.itemView.findViewById<BoldTextView>(R.id.view_repeat).visibility = if (list?.get(position)?.repeat ?: 0 == 1) View.VISIBLE else View.GONE
                holder.itemView.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
                    // Passes the item at the position seen during this bind to the owner's delete
                    // callback.
                    deleteItem(list!![position])
                }

                // Added after the text is filled in, so populating the row does not fire it. The
                // watcher is also stored in the tag so the next bind can remove it.
                holder.itemView.findViewById<EditText>(R.id.edt_treatment_number).addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        //重新赋值
                        item.amount = s.toString()
                        holder.itemView.findViewById<EditText>(R.id.edt_treatment_number).hint = if (s.toString().isNullOrEmpty()) {
                            "输入数量"
                        } else {
                            ""
                        }
                        // 重新计算金额
                        try {
                            // Quantity times retailPrice, both as Int: "3" with a price of 20
                            // gives 60. Empty or non-numeric input, or a null retailPrice, throws
                            // and leaves totalPrice at 0.
                            item.totalPrice = (s.toString().toInt()).times(item.retailPrice!!.toInt())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            item.totalPrice = 0
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                }.also { edt.tag = it })

                holder.itemView.findViewById<EditText>(R.id.edt_treatment_number).onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        if (hasFocus) {
                            // Gaining focus changes the hint colour; context must be non-null
                            // here.
                            holder.itemView.findViewById<EditText>(R.id.edt_treatment_number).setHintTextColor(ContextCompat.getColor(context!!, R.color.color_B3C0C7))
                        }
                    }
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
