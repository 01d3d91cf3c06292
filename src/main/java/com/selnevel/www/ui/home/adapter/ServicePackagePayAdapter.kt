/*
 * Shows a read-only list of the service items on the package payment detail page. Each row picks
 * its icon from itemType, then shows the name and fullCount followed by a unit suffix. No
 * listeners are set, so the list items are never changed here.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.ServicePackageItem

import kotlinx.android.synthetic.main.item_service_pay_detail.view.*

/**
 * Description: 套餐支付详情页列表
 */
class ServicePackagePayAdapter(val context: Context, val list: List<ServicePackageItem>?) :
    RecyclerView.Adapter<ServicePackagePayAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_service_pay_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    // 按服务类型选择图标
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null item, or a null list, still shows a row: the default icon and empty text.
        val servicePackageItem = list?.get(position)
        // The match is on exact strings; any other value, including null, uses the insurance icon.
        holder.itemView.ic_service_item_type.setImageResource(
            when (servicePackageItem?.itemType) {
                "23" -> R.mipmap.ic_service_accompany
                "14" -> R.mipmap.ic_service_prescription
                "10" -> R.mipmap.ic_service_imagetext
                else -> R.mipmap.ic_service_insurance
            }
        )

        holder.itemView.tv_service_item_name.text = servicePackageItem?.itemName ?: ""
        // The count text and the suffix are joined. For example, fullCount "3" with unit 1 gives
        // "3次", and a missing fullCount with unit 2 gives "天".
        holder.itemView.tv_service_item_number.text =
            (servicePackageItem?.fullCount ?: "") + when (servicePackageItem?.unit) {
                1 -> "次"
                2 -> "天"
                else -> ""
            }

    }

}
