/*
 * Lists visit templates by name in a RecyclerView, with a null list giving zero rows. Tapping a
 * row hands that template's id to the caller's itemClick callback, so the caller decides what
 * happens next.
 */
package com.selnevel.www.ui.visit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.visit.bean.VisitList

class VisitAdapter(
    private val context: Context,
    private val list: List<VisitList>?,
    private val itemClick: ((String) -> Unit)
) : RecyclerView.Adapter<VisitAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.item_visit_template, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val visitList = list?.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_visit_name).text = visitList?.visitTemplateName?:""
        // The listener is replaced on every bind so a recycled view reports its current row's id;
        // a missing id is passed as an empty string.
        holder.itemView.setOnClickListener {
            itemClick.invoke(visitList?.visitTemplateId?:"")
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
