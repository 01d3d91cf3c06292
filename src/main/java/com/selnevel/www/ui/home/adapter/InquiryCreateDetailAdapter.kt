/*
 * Shows a question's options read-only, one label per row. A row gets a selected icon when its
 * value matches one of the answer strings, and a plain icon otherwise. Both icons are built once
 * per adapter from type and shared by every row.
 */
package com.selnevel.www.ui.home.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.ui.home.bean.MobileVisitDto

class InquiryCreateDetailAdapter(
    val context: Context,
    val type: Int,
    val answer: List<String>,
    val list: ArrayList<MobileVisitDto.Option>?
) : RecyclerView.Adapter<InquiryCreateDetailAdapter.ViewHolder>() {

    private val drawableLeftSelect: Drawable by lazy {
        ContextCompat.getDrawable(
            context,
            if (type == 1) R.mipmap.ic_select_service_package else R.mipmap.ic_select_un_service_package
        )!!.apply {
            // setCompoundDrawables draws with the drawable's own bounds, which start empty, so the
            // icon needs these bounds set to its size.
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }
    private val drawableLeft: Drawable by lazy {
        ContextCompat.getDrawable(
            context,
            if (type == 2) R.mipmap.ic_inquiry_more_select else R.mipmap.ic_inquiry_one_select
        )!!.apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_inquiry_select_question, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the first row hides its divider line.
        if (position == 0){
            holder.itemView.findViewById<View>(R.id.view_line).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.tv_inquiry_select_question).text = list?.get(position)?.label?:""
        // Every row first gets the plain icon, and the answer check below may swap it for the
        // selected one.
        holder.itemView.findViewById<TextView>(R.id.tv_inquiry_select_question).setCompoundDrawables(drawableLeft, null ,null ,null)
        answer.forEach {
            // Compares the value as a string with each answer. With answer ["0", "2"], the rows
            // whose values are 0 and 2 show the selected icon. A null value becomes the string
            // "null".
            if (list?.get(position)?.value.toString() == it)  holder.itemView.findViewById<TextView>(R.id.tv_inquiry_select_question).setCompoundDrawables(drawableLeftSelect, null ,null ,null)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
