/*
 * Shows the inspection items of a prescription as rows, followed by one footer row that calls
 * addItem when tapped. Each content row shows the item name, a repeat marker, a delete button that
 * passes the item to deleteItem, and a parts field. Tapping the parts field opens a
 * BottomInspectDialog over the item's selectable parts and writes the chosen text and parts back
 * into the same list entry. The adapter edits the entries of list in place, so the caller sees the
 * chosen parts without any extra callback, and partsNull may also replace an entry's chosen parts
 * during binding.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.OrdMobileWmFeeDetailDto
import com.selnevel.www.ui.prescription.bean.Part
import com.selnevel.www.utils.DataUtlis
import com.selnevel.www.widget.BoldTextView
import com.selnevel.www.widget.BottomInspectDialog

/**
 * list may be null, in which case the adapter shows only the footer row.
 */
class InspectAdapter(
    private val context: Context?,
    var list: ArrayList<OrdMobileWmFeeDetailDto>?,
    private val addItem: () -> Unit,
    private val deleteItem: (OrdMobileWmFeeDetailDto) -> Unit
) : RecyclerView.Adapter<InspectAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspectAdapter.ViewHolder {
        return if (viewType == ItemType.FOOT) {
            ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_recycler_wm_add, parent, false)
            )
        } else {
            ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_inspect_recycle, parent, false)
            )
        }
    }

    /**
     * The footer sits at the index equal to the list size, one past the last item: with three
     * items getItemCount is 4, and only position 3 returns FOOT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == (if (list != null) list!!.size + 1 else 1) - 1) {
            ItemType.FOOT
        } else {
            ItemType.CONTENT
        }
    }

    /**
     * Empties the caller's own list object rather than a copy, then redraws so that only the
     * footer remains.
     */
    fun clearData() {
        list!!.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: InspectAdapter.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ItemType.FOOT -> {
                // The footer label depends on whether any items exist yet, so it is set again on
                // every bind.
                holder.itemView.findViewById<BoldTextView>(R.id.btn_add_wm).text =
                    if ((list?.size ?: 0) > 0) "继续添加"
                    else "添加检验"
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        addItem.invoke()
                    }
                })
            }
            ItemType.CONTENT -> {
                holder.itemView.findViewById<BoldTextView>(R.id.tv_inspect_name).text =
                    list?.get(position)?.feeName ?: ""
                // 重复标识
                holder.itemView.findViewById<BoldTextView>(R.id.view_repeat).isVisible =
                    (list?.get(position)?.repeat ?: 0) == 1

                holder.itemView.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The clicked entry is passed out as it is; removing it from list and
                        // notifying the adapter is left to deleteItem.
                        deleteItem(list!![position])
                    }
                })

                // Keeps a reference to this row's parts TextView inside the entry itself.
                list!![position].tvParts =
                    holder.itemView.findViewById(R.id.tv_inspect_term)
                val selectMap = list?.get(position)?.ordInspectAdviceParts ?: arrayListOf()
                // associateBy yields an insertion-ordered map keyed by part id, so a repeated id
                // keeps only its last part; this map is what DataUtlis.getInspectDialogList turns
                // into the display text.
                val selectList = selectMap.associateBy { it.id } as LinkedHashMap<String, Part>
                // When partsNull reports no usable selectable parts, the field shows "-" and the
                // entry's chosen parts become the placeholder; otherwise it shows text built from
                // the chosen parts.
                holder.itemView.findViewById<TextView>(R.id.tv_inspect_term).text =
                    if (partsNull(position, list?.get(position)?.selectOrdInspectAdviceParts)) {
                        "-"
                    } else {
                        DataUtlis.getInspectDialogList(selectList)
                    }

                holder.itemView.findViewById<TextView>(R.id.tv_inspect_term)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Rows with no usable selectable parts open no dialog.
                            if (partsNull(position, list?.get(position)?.selectOrdInspectAdviceParts)) {
                                return
                            }
                            holder.itemView.findViewById<TextView>(R.id.tv_inspect_term)
                                .setHintTextColor(
                                    ContextCompat.getColor(context!!, R.color.color_B3C0C7)
                                )

                            val selectList: List<Part> =
                                list?.get(position)?.selectOrdInspectAdviceParts ?: ArrayList()

                            // The dialog lists the entry's selectable parts; its onclick result
                            // overwrites the field text, partNames and ordInspectAdviceParts, so
                            // the next bind rebuilds the same text from the stored parts.
                            val dialog = BottomInspectDialog(context, selectList).builder()
                            dialog.setOnClick(object : BottomInspectDialog.ClickListener {
                                override fun onclick(str: String, data: List<Part>) {
                                    holder.itemView.findViewById<TextView>(R.id.tv_inspect_term).text =
                                        str ?: ""

                                    list!![position].partNames = str ?: ""
                                    list!![position].ordInspectAdviceParts = data ?: ArrayList()
                                }

                                override fun onDismiss() {

                                }
                            }).show()

                        }
                    })
            }
        }
    }

    /**
     *  非必选检验部位为空值时，默认设置id="0"的占位部位并返回true
     */
    private fun partsNull(position: Int, data: List<Part>?): Boolean {
        if (data.isNullOrEmpty()) {
            this.list!![position].ordInspectAdviceParts = arrayListOf(Part("0", "-", "-"))
            return true
        } else if (data.size == 1) {
            if (data[0].id.isNullOrEmpty()) {
                this.list!![position].ordInspectAdviceParts = arrayListOf(Part("0", "-", "-"))
                return true
            }
        }
        return false
    }

    override fun getItemCount(): Int {
        // Adds one slot for the footer, so the count is 1 even when list is null.
        return if (list != null) list!!.size + 1 else 1
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * FOOT and CONTENT must differ so that getItemViewType and onCreateViewHolder choose separate
     * layouts.
     */
    object ItemType {
        val FOOT = 0
        var CONTENT = 1
            private set
    }
}
