/*
 * Binds each service-package order to one row showing the package name, paid amount, buyer sex and
 * name, item count, validity and payment time. The price colour follows the payment state, and
 * tapping a row opens ServicePackageDetailActivity with that order's id.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.home.activity.ServicePackageDetailActivity
import com.selnevel.www.ui.home.bean.OrdServicePackage
import com.selnevel.www.utils.DataUtlis

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.item_service_package_history.view.*

class ServicePackageHistoryAdapter(private val context: Context, private val list: List<OrdServicePackage>?) : RecyclerView.Adapter<ServicePackageHistoryAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // A null list gives no rows.
    override fun getItemCount() = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServicePackageHistoryAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_service_package_history, parent, false))
    }

    override fun onBindViewHolder(holder: ServicePackageHistoryAdapter.ViewHolder, position: Int) {

        val osp = list?.get(position)

        holder.itemView.tv_service_package_name.text = osp?.name ?: ""
        holder.itemView.tv_package_price.text = "¥${DataUtlis.showPrice(osp?.payAmount.toString())}"
        // userSex 1 shows 男; any other value, including a missing bean, shows 女.
        holder.itemView.tv_user_other.text = "${if (osp?.userSex == 1) "男" else "女"}  "
        holder.itemView.tv_user_name.text = osp?.userName ?: ""
        holder.itemView.tv_service_package_content.text = "包含 ${osp?.itemCount} 项服务 有效期：${osp?.days}天"
        // A null payDate is formatted as epoch millisecond 0; SimpleDateFormat uses the device's
        // default time zone and locale.
        holder.itemView.tv_service_time.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(osp?.payDate ?: 0))
        // payState 5 greys the price with color_CCCCCC; every other state, null included, shows it
        // in red.
        holder.itemView.tv_package_price.setTextColor(ContextCompat.getColor(context, if (osp?.payState != 5) R.color.red else R.color.color_CCCCCC))

        holder.itemView.setOnClickListener {
            ServicePackageDetailActivity.launch(context, osp?.servicePackageOrdId.toString())
        }
    }
}
