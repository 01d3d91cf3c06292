/*
 * Shows a removable list of patients in a RecyclerView, reading from and changing the caller's
 * ArrayList in place. Each bind fills one row from a PatientListSearchBean and wires its delete
 * button, which removes that bean from the shared list and redraws all rows, so the owning
 * activity sees the shorter list without a callback.
 */
package com.selnevel.www.ui.patient.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selnevel.www.R
import com.selnevel.www.ui.patient.CreatePatientGroupActivity
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.widget.CircleImageView

class CreatePatientForGroupListAdapter(private val context: CreatePatientGroupActivity, var list: ArrayList<PatientListSearchBean>?) : RecyclerView.Adapter<CreatePatientForGroupListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_swipe_patient_for_group_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: CreatePatientForGroupListAdapter.ViewHolder, position: Int) {
        val bean = list?.get(position)
        Glide.with(context).load(bean?.patientHeadUrl)
            .apply(RequestOptions.placeholderOf(R.mipmap.ic_patient_default)).into(holder.itemView.findViewById<CircleImageView>(R.id.img_doctor_avatar))
        holder.itemView.findViewById<TextView>(R.id.tv_user_name).text = bean?.userName ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_age).text = bean?.age ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_phone).text = CommonUtil.getEncryPhone(bean?.billId ?: "")
        // Only the value "1" picks the first label; any other value, or a null bean, picks the
        // second.
        holder.itemView.findViewById<TextView>(R.id.img_sex).text = if (bean?.userSex == "1") "男" else "女"

        holder.itemView.findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            // Removes the first element equal to this bean, then notifyDataSetChanged refreshes
            // the count and positions of every row.
            bean?.let { list?.remove(it) }
            this.notifyDataSetChanged()
        }

    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
