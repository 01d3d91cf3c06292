/*
 * Shows each DoctorHelperList record as a row with name, phone, a prescription-permission label
 * and a colored review-status label. Rows for rejected or approved applications show a delete
 * button that passes the application id to the caller's deleteClick callback. Tapping a row opens
 * AddDoctorHelperActivity with that record.
 */
package com.selnevel.www.ui.team.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.team.AddDoctorHelperActivity
import com.selnevel.www.ui.team.bean.DoctorHelperList
import com.selnevel.www.widget.OnNoDoubleClickListener
import kotlinx.android.synthetic.main.item_doctor_helper_list.view.*

class DoctorHelperListAdapter(private val context: Context, private val list: List<DoctorHelperList>?, private val deleteClick:(String) -> Unit) :
    RecyclerView.Adapter<DoctorHelperListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_doctor_helper_list,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list?.get(position)
        holder.itemView.tv_name.text = item?.name ?: ""
        holder.itemView.tv_phone.text = item?.phone ?: ""
        // Codes 1 to 3 follow the prescriptionAuth meanings documented in DoctorHelperList; any
        // other value leaves the field blank.
        holder.itemView.tv_jurisdiction.text = when(item?.prescriptionAuth){
            1 -> "无处方权"
            2 -> "开方需审核"
            3 -> "开方无需审核"
            else -> ""
        }
        holder.itemView.tv_auth_state.text = when(item?.status){
            0,1 -> "审核中"
            2 -> "未通过"
            3 -> "已通过"
            else -> ""
        }
        // Status 0 and 1 share one color, and unknown codes reuse the status-3 color.
        holder.itemView.tv_auth_state.setTextColor(ContextCompat.getColor(context,when(item?.status){
            0,1 -> R.color.color_20B8BA
            2 -> R.color.color_FF6933
            3 -> R.color.color_B3C0C7
            else -> R.color.color_B3C0C7
        }))

        // Delete is offered only once review has ended (2 rejected, 3 approved), never while
        // pending.
        holder.itemView.btn_delete.visibility = if (item?.status == 2 || item?.status == 3) View.VISIBLE else View.GONE
        holder.itemView.btn_delete.setOnClickListener {
            // Sends an empty string if the item is null.
            deleteClick.invoke(item?.assistantApplyId ?: "")
        }
        holder.itemView.setOnClickListener(object :OnNoDoubleClickListener(){
            override fun onNoDoubleClick(v: View?) {
                AddDoctorHelperActivity.launch(context,item)
            }
        })
    }


    // Holds no view references; the binding code reaches row views through synthetic properties on
    // itemView.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
