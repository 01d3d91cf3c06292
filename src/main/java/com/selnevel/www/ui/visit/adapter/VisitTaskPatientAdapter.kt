/*
 * Shows visit-task patients in a RecyclerView, one inflated row per list entry, and treats a null
 * list as empty. Each bind looks up the row's views with findViewById and fills in avatar, name,
 * sex, start time and task status. The holder keeps no view references. Tapping a row first runs
 * the caller's itemClick callback and then opens VisitPlanDetailActivity with that row's
 * visitTaskId.
 */
package com.selnevel.www.ui.visit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.visit.VisitPlanDetailActivity
import com.selnevel.www.ui.visit.bean.VisitTaskPatientInfo
import com.selnevel.www.widget.CircleImageView

class VisitTaskPatientAdapter(
    private val context: Context,
    private val list: MutableList<VisitTaskPatientInfo>?,
    private val itemClick: () -> Unit
) :
    RecyclerView.Adapter<VisitTaskPatientAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_visiting_patient_recycler, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never called to read from it.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list?.let {
            val info = it[position]
            val taskState = info.taskState
            val imgvHead = holder.itemView.findViewById<CircleImageView>(R.id.img_patient_avatar)
            imgvHead.loadImage( info.headUrl.orEmpty())
            holder.itemView.findViewById<TextView>(R.id.tv_user_name).text = info.userName.orEmpty()
            val tvUserSex = holder.itemView.findViewById<TextView>(R.id.tv_user_sex)
            // Only the exact string "1" shows 男 (male); any other value, including null, shows 女
            // (female).
            tvUserSex.text = if (info.userSex == "1") "男" else "女"
            holder.itemView.findViewById<TextView>(R.id.tv_plan_start_time).text =
                "${info.startTime.orEmpty()} 开始"
            val tvTaskStatus = holder.itemView.findViewById<TextView>(R.id.tv_task_status)
            // Codes map to not started, in progress, stopped and ended; null or unknown codes
            // leave the label blank.
            tvTaskStatus.text = when (taskState) {
                "00" -> "未开始"
                "10" -> "进行中"
                "20" -> "已停止"
                "30" -> "已结束"
                else -> ""
            }
            // The listener is replaced on every bind, so a recycled row opens its current item.
            holder.itemView.setOnClickListener {
                itemClick.invoke()
                // A null visitTaskId launches the detail screen with an empty id.
                VisitPlanDetailActivity.launch(context, info.visitTaskId.orEmpty())
            }
        }


    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
