/*
 * Lists patients and lets the user pick exactly one at a time, storing the choice as an adapter
 * position in selectPos. Each bind compares its own position with selectPos to set the check mark.
 * A tap stores the new position and rebinds every row, which clears the old mark and sets the new
 * one.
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

/**
 * 患者列表适配器
 */
class SharePatientOneAdapter(
    private val context: Context,
    var list: List<PatientListBean>?
) :
    RecyclerView.Adapter<SharePatientOneAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
               val  view=
                   LayoutInflater.from(context).inflate(R.layout.item_patient_recycler_share, parent, false)
               return ViewHolder(view)
           }
    /**
     * -1 matches no row, so nothing is selected until the first tap.
     */
    var selectPos = -1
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
            holder.itemView.findViewById<ImageView>(R.id.img_select).isSelected = position==selectPos
            holder.itemView.setOnClickListener {
                    // The handler uses the position captured when this row was bound. For example,
                    // tapping the row bound at 3 sets selectPos to 3, and notifyDataSetChanged
                    // then rebinds every row so the earlier pick, say 1, loses its mark.
                    selectPos = position
                    notifyDataSetChanged()

            }
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
