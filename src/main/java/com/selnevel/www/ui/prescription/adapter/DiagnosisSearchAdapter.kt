/*
 * Lists diagnosis search results by disease name and passes the tapped DiagnosisBean to clickItem.
 * The results change when list is assigned. A null list shows no rows, and a missing name shows
 * blank text. clearData replaces list with a new empty list, leaving the caller's list untouched,
 * then redraws.
 */
package com.selnevel.www.ui.prescription.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.prescription.bean.DiagnosisBean

/**
 * 添加诊断 检索出来的适配器
 */
class DiagnosisSearchAdapter(
    private val context: Context?,
    var list: List<DiagnosisBean>?,
    private val clickItem: (DiagnosisBean) -> Unit
) : RecyclerView.Adapter<DiagnosisSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_diagnosis_recycler, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_diagnosis_search).text =
            list?.get(position)?.diseaseName ?: ""
        holder.itemView.setOnClickListener {
            // The bean is fetched from list when the click happens, using the position captured at
            // bind time.
            clickItem(list!![position])
        }
    }

    fun clearData() {
        list = ArrayList()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
