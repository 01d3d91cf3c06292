/*
 * Shows patient search results with the same row fields, plus multi-select driven by the map
 * passed in. That map, keyed by userId, is the selection state. Each bind reads it to set
 * img_select, and each click adds or removes the row's patient and then posts the new map size on
 * the LiveEventBus key "set_number". The caller keeps the same map reference, so selections
 * outlive view recycling and replacement of the list.
 */
package com.selnevel.www.ui.patient.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.utils.CommonUtil
import kotlinx.android.synthetic.main.item_patient_for_group_recycler.view.*

import java.util.HashMap

class SearchPatientForGroupListAdapter(private val context: Activity, var list: List<PatientListSearchBean>?,val map:HashMap<String,PatientListSearchBean>) :
    RecyclerView.Adapter<SearchPatientForGroupListAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.item_patient_for_group_recycler, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        Glide.with(context).load(bean?.patientHeadUrl).apply(RequestOptions.placeholderOf(R.mipmap.ic_patient_default)).into(holder.itemView.img_doctor_avatar)
        holder.itemView.tv_user_name.text = bean?.userName ?: ""
        holder.itemView.tv_age.text = bean?.age ?: ""
        holder.itemView.tv_phone.text = CommonUtil.getEncryPhone(bean?.billId ?: "")
        holder.itemView.img_sex.text = if (bean?.userSex == "1") "男" else "女"
        // This is set on every bind so a recycled view never keeps the check state of the row it
        // showed before.
        holder.itemView.img_select.isSelected=map.containsKey(bean?.userId)
        // Toggle the patient's selection and broadcast the selected count
        holder.itemView.setOnClickListener {
            if (map.containsKey(bean?.userId)){
                map.remove(bean?.userId)
                holder.itemView.img_select.isSelected=false
            }else{
                // bean is non-null here because rows exist only for positions in a non-null list.
                map.put(bean?.userId?:"",bean!!)
                holder.itemView.img_select.isSelected=true
            }
            // The size is posted after every toggle; for example, selecting two patients and then
            // deselecting one posts 1.
            LiveEventBus.get().with("set_number").postValue(map.size)

        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
