/*
 * Shows the user's notices, each row with its text and creation time. Tapping the row or its edit
 * button opens PublishNoticeActivity with that notice, while the delete button passes the notice
 * to the deleteClick callback from the owner.
 */
package com.selnevel.www.ui.notice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnevel.www.R
import com.selnevel.www.ui.notice.PublishNoticeActivity
import com.selnevel.www.ui.notice.bean.MyNoticeBean

import java.text.SimpleDateFormat
import java.util.Date

class NoticeListAdapter(
    private val context: Context,
    private val list: List<MyNoticeBean>?,
    private val deleteClick: (MyNoticeBean) -> Unit

) : RecyclerView.Adapter<NoticeListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_notice_list, parent, false))

    /**
     * A null list counts as empty, so no rows are bound.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list?.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_notice_content)
            .text = bean?.content?:""
        holder.itemView.findViewById<TextView>(R.id.tv_time)
            .text = SimpleDateFormat("yyyy.MM.dd HH:mm").format(Date(bean?.createDate?:0L))
        holder.itemView.setOnClickListener {
            PublishNoticeActivity.launch(context, bean)
        }
        // Edit does exactly what tapping the row does.
        holder.itemView.findViewById<ImageButton>(R.id.btn_notice_edit)
            .setOnClickListener {
                PublishNoticeActivity.launch(context, bean)
            }

        holder.itemView.findViewById<ImageButton>(R.id.btn_notice_delete)
            .setOnClickListener {
                // The adapter never removes the row itself; the callback owner decides what
                // deleting means.
                deleteClick.invoke(bean!!)
            }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
