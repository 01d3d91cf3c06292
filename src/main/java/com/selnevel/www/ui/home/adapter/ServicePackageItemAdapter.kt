/*
 * Shows each service item of a package as a row with a selectable icon, name, count field and unit
 * label, and writes the user's edits straight back into the shared list items (inUse from the icon
 * or name, count from the field). The init block clears every count when isAdd equals ADD.
 * examineState, changed through setState, decides on each bind whether the rows can be edited.
 * Each bind removes the previous text watcher and attaches a new one, so typing only ever updates
 * the item at the position that row was bound to.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.ServicePackageItem
import com.selnevel.www.utils.ScreenUtil

import kotlinx.android.synthetic.main.item_service_package_recycler.view.*

/**
 * Description: 服务包服务项列表
 */
class ServicePackageItemAdapter(
    private val context: Context,
    private val isAdd: Int,
    var list: List<ServicePackageItem>?
) : RecyclerView.Adapter<ServicePackageItemAdapter.ViewHolder>() {

    //可编辑状态：1 可编辑，其他值不可编辑
    var examineState = 1

    // Only stores the value; rows already on screen keep their look until they are bound again.
    fun setState(examineState: Int) {
        this.examineState = examineState
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Compared with isAdd in the init block, which can only read it because it is declared above
    // that block; Kotlin runs initializers in source order.
    val ADD = 1
    val EDIT = 2

    init {
        // In ADD mode the items start with an empty count; a rebind keeps what the user typed.
        if (isAdd == ADD) list?.forEach { it.count = "" }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_service_package_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val servicePackageItem: ServicePackageItem? = list?.get(position)
        (holder.itemView.edt_service_num.getTag(R.id.edt_service_num) as? TextWatcher)?.let {
            holder.itemView.edt_service_num.removeTextChangedListener(it)
        }
        holder.itemView.edt_service_num.setText(servicePackageItem?.count ?: "")
        holder.itemView.tv_service_name.text = servicePackageItem?.itemName ?: ""
        // Unit 1 gets the times suffix, 2 the days suffix, and any other value or null shows
        // nothing.
        holder.itemView.tv_service_unit.text = when (servicePackageItem?.unit) {
            1 -> "次"
            2 -> "天"
            else -> ""
        }

        var layoutParams = holder.itemView.edt_service_num.layoutParams
        // Immutable items wrap their count; all others get a fixed width from
        // ScreenUtil.dip2px(context, 70f).
        layoutParams.width =
            if (servicePackageItem?.immutable == true) ViewGroup.LayoutParams.WRAP_CONTENT else ScreenUtil.dip2px(
                context,
                70f
            )
        holder.itemView.edt_service_num.layoutParams = layoutParams

        // 无数据或不可变的服务项使用置灰样式
        if (servicePackageItem?.immutable != false) {
            holder.itemView.edt_service_num.background =
                ContextCompat.getDrawable(context, R.drawable.bg_edit_service_package_un)
            holder.itemView.edt_service_num.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_C8CBCC
                )
            )
        } else {
            holder.itemView.edt_service_num.background =
                ContextCompat.getDrawable(
                    context,
                    if (examineState != 0) R.drawable.bg_edit_service_package else R.drawable.bg_edit_service_package_un
                )
            holder.itemView.edt_service_num.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (examineState == 0) R.color.color_C8CBCC else R.color.color_333333
                )
            )
        }
        // Unlike the count field, a null item gets the dark colour here, because only immutable ==
        // true turns it grey.
        holder.itemView.tv_service_unit.setTextColor(
            ContextCompat.getColor(
                context,
                if (servicePackageItem?.immutable == true) R.color.color_C8CBCC else R.color.color_333333
            )
        )

        holder.itemView.tv_service_name.setTextColor(
            ContextCompat.getColor(
                context,
                if (servicePackageItem?.immutable == true) R.color.color_C8CBCC else R.color.color_333333
            )
        )
        // Both immutable items and examineState 0 use the second icon selector.
        if (servicePackageItem?.immutable == true || examineState == 0) {
            holder.itemView.img_ic.setImageResource(R.drawable.selector_service_package_item_2)
        } else {
            holder.itemView.img_ic.setImageResource(R.drawable.selector_service_package_item)
        }
        holder.itemView.img_ic.isSelected = servicePackageItem?.inUse ?: false

        // Only state 1 allows editing, and even then immutable must be exactly false.
        if (examineState == 1) {
            holder.itemView.img_ic.isEnabled = servicePackageItem?.immutable == false
            holder.itemView.tv_service_name.isEnabled = servicePackageItem?.immutable == false
            holder.itemView.edt_service_num.isEnabled = servicePackageItem?.immutable == false
        } else {
            holder.itemView.img_ic.isEnabled = false
            holder.itemView.tv_service_name.isEnabled = false
            holder.itemView.edt_service_num.isEnabled = false
        }
        // The icon's selected state is the single source for inUse; the name click below flips the
        // same flag.
        holder.itemView.img_ic.setOnClickListener {
            holder.itemView.img_ic.isSelected = !holder.itemView.img_ic.isSelected
            list!![position].inUse = holder.itemView.img_ic.isSelected
        }

        holder.itemView.tv_service_name.setOnClickListener {
            holder.itemView.img_ic.isSelected = !holder.itemView.img_ic.isSelected
            list!![position].inUse = holder.itemView.img_ic.isSelected
        }

        val watcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Stores the field's current text as the count, so an empty field gives an empty
                // count.
                list!![position].count = if (editable.toString().isEmpty()) "" else editable.toString()

            }

        }
        // The tag lets the next bind of this holder find and remove this watcher; it is added
        // after setText so the value set by the code is not written back.
        holder.itemView.edt_service_num.setTag(R.id.edt_service_num, watcher)
        holder.itemView.edt_service_num.addTextChangedListener(watcher)

    }
}
