/*
 * Lists patients for sharing and lets the user pick up to five of them. The picks live in
 * selectMap, keyed by ryGroupId. onBindViewHolder reads the map to set each row's check mark, and
 * the row click handler adds or removes entries. Because selectMap is a public var, the host can
 * read the chosen patients or replace the map, and a replaced map only shows on screen once the
 * rows are bound again.
 */
package com.selnevel.www.ui.patient.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selnevel.www.R
import com.selnevel.www.ui.patient.bean.PatientListBean
import com.selnevel.www.widget.CircleImageView
import com.selnevel.www.widget.CustomToast

/**
 * 患者列表适配器
 */
class SharePatientListAdapter(
    private val context: Context,
    var list: List<PatientListBean>?,
    private val chooseStateClick:(count:Int)->Unit
    ) : RecyclerView.Adapter<SharePatientListAdapter.ViewHolder>() {
    /**
     * Holds the current picks keyed by ryGroupId, and its size is what the five-patient limit is
     * checked against.
     */
    var selectMap = HashMap<String, PatientListBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
               val  view=
                   LayoutInflater.from(context).inflate(R.layout.item_patient_recycler_share, parent, false)
               return ViewHolder(view)
           }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean = list?.get(position)
            holder.itemView.findViewById<TextView>(R.id.tv_user_name).text = bean?.userName
            Glide.with(context).load(bean?.headImageUrl).apply(
                RequestOptions.placeholderOf(R.mipmap.ic_patient_default)
            )
                .into(holder.itemView.findViewById<CircleImageView>(R.id.img_user_avatar))
            // The mark is read from selectMap on every bind, so a reused holder shows the state of
            // its current patient.
            holder.itemView.findViewById<ImageView>(R.id.img_select).isSelected = selectMap.containsKey(bean?.ryGroupId)
            holder.itemView.setOnClickListener {
                // A tap on a row that is already picked removes it. Deselecting is never blocked
                // by the limit.
                if (selectMap.containsKey(bean?.ryGroupId)) {
                    selectMap.remove(bean?.ryGroupId)
                    holder.itemView.findViewById<ImageView>(R.id.img_select).isSelected = false
                } else {
                    // The limit applies only when adding. With 5 patients already chosen, a sixth
                    // tap shows a toast and returns before the map or the icon changes.
                    if(selectMap.size >= 5){
                        CustomToast(context,"最多只能选择5个患者").show()
                        return@setOnClickListener
                    }
                    selectMap.put(bean?.ryGroupId?:"", bean!!)
                    holder.itemView.findViewById<ImageView>(R.id.img_select).isSelected = true
                }
            }
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
