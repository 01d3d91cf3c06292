/*
 * Lists patient groups with their names and patient counts and hands each row's actions elsewhere.
 * The delete button passes the group id as a string to the caller's deleteClick lambda. Tapping a
 * row opens CreatePatientGroupActivity with that group's bean. The adapter never changes its
 * read-only list, so the caller must refresh it after a deletion.
 */
package com.selnevel.www.ui.patient.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.patient.CreatePatientGroupActivity
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.widget.BoldTextView

class PatientGroupListAdapter(private val context: Activity, private val list: List<PatientGroupBean>?, private val deleteClick: (String) -> Unit) : RecyclerView.Adapter<PatientGroupListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_group_patient_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        holder.itemView.findViewById<BoldTextView>(R.id.tv_group_name).text = bean?.groupName ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_patient_num).text = "患者：" + bean?.count + "人"
        // The listener captures the bean from this bind, so a recycled row reports the group it
        // shows now.
        holder.itemView.findViewById<TextView>(R.id.btn_delete_group).setOnClickListener {
            deleteClick.invoke(bean?.usrGroupId.toString())
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.layout_content).setOnClickListener {
            CreatePatientGroupActivity.launch(context,bean)
        }


    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
