/*
 * Feeds a RecyclerView with a patient's visit rows, one row per list entry, each showing the
 * template name, the start date and a label for the task state. A null list gives zero rows, and
 * missing fields fall back to empty text or a zero timestamp. Tapping a row opens
 * VisitPlanDetailActivity for that row's visit task id.
 */
package com.selnevel.www.ui.visit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.visit.VisitPlanDetailActivity
import com.selnevel.www.ui.visit.bean.PatientVisitInfo

import java.text.SimpleDateFormat
import java.util.Date

class PatientVisitAdapter(
    private val context: Context,
    private val userName: String,
    private val list: List<PatientVisitInfo>?
) : RecyclerView.Adapter<PatientVisitAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.item_patient_visit_recycler, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val patientVisitInfo = list?.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_visit_name).text = patientVisitInfo?.visitTemplateName?:""
         // startTime is read as epoch milliseconds and formatted as year-month-day in the device's
         // default time zone, so a null value shows the epoch date.
         holder.itemView.findViewById<TextView>(R.id.tv_start_time).text = SimpleDateFormat("yyyy-MM-dd")
                .format(Date(patientVisitInfo?.startTime?:0L))
        // Maps the two-digit state code to a fixed label; a null or unknown code shows an empty
        // label.
        holder.itemView.findViewById<TextView>(R.id.tv_visit_state).text = when(patientVisitInfo?.taskState){
            "00" -> "未开始"
            "10" -> "进行中"
            "20" -> "已停止"
            "30" -> "已结束"
            else -> ""
        }
        // The listener is set again on every bind, so a recycled view launches the id of the row
        // it now shows; a null id is passed as an empty string.
        holder.itemView.setOnClickListener {
            VisitPlanDetailActivity.launch(context,patientVisitInfo?.visitTaskId?:"")
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
