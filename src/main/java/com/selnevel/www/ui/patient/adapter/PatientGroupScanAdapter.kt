/*
 * Shows patient groups, each with a name and member count, and lets a tap expand or collapse that
 * group's members. Expanding always requests the group's members through
 * ApiManager.apiService.memberList. The result is saved into that group's patientList and shown
 * through a newly created PatientGroupListChildAdapter in the row's nested recycler_patient. Every
 * bind resets a row to collapsed, so expanded state is not kept once a row is rebound.
 */
package com.selnevel.www.ui.patient.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.patient.bean.PatientGroupBean
import com.selnevel.www.ui.patient.bean.PatientListSearchBean
import com.selnevel.www.widget.CustomToast
import kotlinx.android.synthetic.main.item_patient_group_recycler.view.*
import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 患者分组
 * */
class PatientGroupScanAdapter(
    internal val context: Activity,
    var list: ArrayList<PatientGroupBean>?
) : RecyclerView.Adapter<PatientGroupScanAdapter.ViewHolder>() {

    /**
     * Holds only the child adapter created most recently; each expansion replaces it.
     */
    private var mAdapter: PatientGroupListChildAdapter? = null

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_patient_group_recycler, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    /**
     * No notify call is made here, so the displayed rows change only after the adapter is
     * notified.
     */
    fun clearData() {
        list?.clear()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        holder.itemView.apply {
            tv_group_name.text = bean?.groupName ?: ""
            // For example, a count of 5 shows "5人".
            tv_group_num.text = "${bean?.count}人"
            // A recycled holder may still be expanded from another group, so every bind collapses
            // it and clears the selected state.
            recycler_patient.visibility = View.GONE
            tv_group_name.isSelected = false
        }
        // The current visibility of recycler_patient decides the action, and the selected state of
        // tv_group_name follows it: selected means expanded.
        holder.itemView.layout_content.setOnClickListener {
            /**展开或收起分组成员
             * */
            if (holder.itemView.recycler_patient.isVisible) {
                holder.itemView.tv_group_name.isSelected = false
                holder.itemView.recycler_patient.visibility = View.GONE
            } else {
                holder.itemView.recycler_patient.visibility = View.VISIBLE
                holder.itemView.tv_group_name.isSelected = true
                val observable = ApiManager.apiService.memberList(bean?.usrGroupId ?: "")
                // Reads the cached members for this row; the flag passed next is true only when
                // nothing is cached yet. The request is still sent either way.
                val list = list!![position].patientList
                observable.subscribeOnMain(
                    context,
                    list == null || list.isEmpty(),
                    { result ->
                        this.list!![position].patientList = result.data?.toMutableList()
                        // result.data may be null, in which case the child adapter reports zero
                        // rows.
                        initAdapter(holder.itemView.recycler_patient, result.data)
                    },
                    onError = {
                        CustomToast(context, it).show()
                    })
            }
        }
    }

    /***
     * 为成员列表设置子适配器
     */
    internal fun initAdapter(
        recyclerView: RecyclerView,
        list:  List<PatientListSearchBean>?
    ) {
        // A new adapter is created on every expansion rather than reusing the previous one.
        mAdapter = PatientGroupListChildAdapter(context, list)
        recyclerView.adapter = mAdapter
    }


}
