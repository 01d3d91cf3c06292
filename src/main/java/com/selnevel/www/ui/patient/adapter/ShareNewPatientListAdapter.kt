/*
 * Shows patients as selectable rows and records the picks in a map that the caller supplies, keyed
 * by userId, so the caller sees the selection as it changes. Each bind fills in the avatar, name,
 * age, phone and sex, then sets the row's check mark from the map, so selections survive scrolling
 * and holder reuse. Tapping a row adds or removes its entry and then broadcasts the new map size
 * on the "set_number" LiveEventBus channel.
 */
package com.selnevel.www.ui.patient.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.utils.CommonUtil
import com.selnevel.www.widget.CircleImageView

class ShareNewPatientListAdapter(
    private val context: Activity,
    var list: List<PatientListSearchBean>?,
    val map: HashMap<String, PatientListSearchBean>,
) :
    RecyclerView.Adapter<ShareNewPatientListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view=
            LayoutInflater.from(context).inflate(R.layout.item_patient_for_group_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are created or bound.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)

        Glide.with(context).load(bean?.patientHeadUrl).apply(
            RequestOptions.placeholderOf(R.mipmap.ic_patient_default)
        )
            .into(holder.itemView.findViewById<CircleImageView>(R.id.img_doctor_avatar))
        holder.itemView.findViewById<TextView>(R.id.tv_user_name).text= bean?.userName?:""
        holder.itemView.findViewById<TextView>(R.id.tv_age).text= bean?.age?:""
        holder.itemView.findViewById<TextView>(R.id.tv_phone).text= CommonUtil.getEncryPhone(bean?.billId?:"")
        // Only the value "1" shows 男; any other value, null included, shows 女.
        holder.itemView.findViewById<TextView>(R.id.img_sex).text= if (bean?.userSex == "1") "男" else "女"
        val imgSelect=holder.itemView.findViewById<ImageView>(R.id.img_select)
        // The mark comes from the shared map on every bind rather than from the view, so a reused
        // holder never keeps another patient's state.
        imgSelect.isSelected = map.containsKey(bean?.userId)
        holder.itemView.setOnClickListener {
            // The click handler uses the bean captured at bind time, so it toggles the patient
            // this holder was last bound to.
            if (map.containsKey(bean?.userId)) {
                map.remove(bean?.userId)
                imgSelect.isSelected = false
            } else {
                map.put(bean?.userId?:"", bean!!)
                imgSelect.isSelected = true
            }
            // Posted after every tap, whether it added or removed an entry; for example, going
            // from 2 picks to 3 posts 3.
            LiveEventBus.get().with("set_number").postValue(map.size)
        }
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
