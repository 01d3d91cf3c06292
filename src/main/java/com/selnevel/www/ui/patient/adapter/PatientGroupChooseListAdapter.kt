/*
 * Lets the user pick any number of patient groups, recording the choices in a map that the caller
 * passes in, keyed by usrGroupId. Binding reads the map to set each row's check image, and tapping
 * a row toggles the map entry and the image together. The map is therefore the only selection
 * state, and it outlives view recycling.
 */
package com.selnevel.www.ui.patient.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.widget.BoldTextView

class PatientGroupChooseListAdapter(private val context: Activity, private val list: List<PatientGroupBean>?,
                                    val map: HashMap<String, PatientGroupBean>) : RecyclerView.Adapter<PatientGroupChooseListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_group_patient_choose_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        holder.itemView.findViewById<BoldTextView>(R.id.tv_group_name).text = bean?.groupName ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_patient_num).text = "患者：" + bean?.count + "人"
        val imgSelect = holder.itemView.findViewById<ImageView>(R.id.img_select)
        // Selection is read from the map on every bind because a recycled view keeps the state of
        // the row it showed last.
        imgSelect.isSelected = bean?.usrGroupId?.let { map.containsKey(it) } ?: false
        holder.itemView.findViewById<RelativeLayout>(R.id.layout_content).setOnClickListener {
            // Only the tapped row changes, so its image is updated in place and the adapter is not
            // notified.
            if (map.containsKey(bean?.usrGroupId)) {
                bean?.usrGroupId?.let { map.remove(it) }
                imgSelect.isSelected = false
            } else {
                map[bean?.usrGroupId ?: ""] = bean!!
                imgSelect.isSelected = true
            }


        }


    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
