/*
 * Binds a RecyclerView list of visit tasks, one row each, showing a title, a patient count with
 * the suffix "人", and a nested VisitTaskPatientView that is visible only while the task's isExpand
 * flag is true. The adapter holds a nullable list, treats null as empty, and callers can swap
 * single items through refreshData. Row taps and taps inside the nested patient view go to two
 * separate callbacks, each given the bound position and item.
 */
package com.selnevel.www.ui.visit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.visit.bean.VisitTaskInfo
import com.selnevel.www.widget.VisitTaskPatientView

/**
 * @describe 随访
 */
class VisitTaskAdapter(
    private val context: Context,
    private val list: ArrayList<VisitTaskInfo>?,
    private var state: Int,
    private val itemClick: (position: Int, bean: VisitTaskInfo?) -> Unit,
    private val itemPatientClick: (position: Int, bean: VisitTaskInfo?) -> Unit
) : RecyclerView.Adapter<VisitTaskAdapter.ViewHolder>() {

    /**
     * Positions at or beyond the list size are ignored; otherwise only that row is rebound, e.g.
     * position 2 in a three-item list replaces and redraws the third row.
     */
    fun refreshData(position: Int, info: VisitTaskInfo) {
        if (position < (list?.size ?: 0)) {
            list?.set(position, info)
            notifyItemChanged(position)
        }
    }


    /**
     * Returns the held list itself when present, so caller edits change the adapter's data; a null
     * list yields a fresh empty list on every call.
     */
    fun getVisitData(): ArrayList<VisitTaskInfo>{
        return list ?: arrayListOf()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_visiting_title_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info: VisitTaskInfo? = list?.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_visiting_title).text = info?.visitTemplateName ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_visiting_patient_num).text =
            info?.num.toString() + "人"

        // The count view's selected state follows isExpand, the same flag that decides the nested
        // view's visibility below.
        holder.itemView.findViewById<TextView>(R.id.tv_visiting_patient_num).isSelected =
            info?.isExpand ?: throw NullPointerException()
        holder.itemView.findViewById<VisitTaskPatientView>(R.id.recycler_patient)
            .visibility = if (info?.isExpand!!) View.VISIBLE else View.GONE

        // The state is handed to the nested view before its patient list is set and refreshed.
        holder.itemView.findViewById<VisitTaskPatientView>(R.id.recycler_patient).setState(state)
        holder.itemView.findViewById<VisitTaskPatientView>(R.id.recycler_patient)
            .setList(info.patientList)
        holder.itemView.findViewById<VisitTaskPatientView>(R.id.recycler_patient)
            .notifyDataSetChanged()
        holder.itemView.findViewById<VisitTaskPatientView>(R.id.recycler_patient).setClickListener(
            object : VisitTaskPatientView.ItemClickView {
                override fun itemClick() {
                    // Both callbacks receive the position captured when this row was bound.
                    itemPatientClick.invoke(position, info)
                }
            })

        holder.itemView.setOnClickListener {
            itemClick.invoke(position, info)
        }

    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }


}
