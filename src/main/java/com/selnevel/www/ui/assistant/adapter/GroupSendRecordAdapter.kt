/*
 * Shows a nullable list of group-send records as RecyclerView rows. Each row has a type label with
 * a leading icon, the content, the push count and the creation time. onCreateViewHolder inflates
 * the row layout. onBindViewHolder finds every view by id on each bind, because ViewHolder keeps
 * no references. getItemCount reports zero for a null list, so no rows are shown.
 */
package com.selnevel.www.ui.assistant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.Constant
import com.selnevel.www.ui.assistant.bean.GroupSendRecordList
import com.selnevel.www.utils.ScreenUtil
import java.text.SimpleDateFormat
import java.util.Date

class GroupSendRecordAdapter(private val context: Context, private val list: List<GroupSendRecordList>?) :
    RecyclerView.Adapter<GroupSendRecordAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_group_send_record_recycler, parent, false)
        )
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = list?.get(position)

        // Any objType other than the three share types falls back to the text icon, and so does a
        // null record; the label below uses the same mapping.
        val resId = when (data?.objType) {
            Constant.SharePatientType.INQUIRY -> R.mipmap.ic_group_send_record_inqury

            Constant.SharePatientType.ARTICLE -> R.mipmap.ic_group_send_record_article

            Constant.SharePatientType.SERVICE -> R.mipmap.ic_group_send_record_service

            else -> R.mipmap.ic_group_send_record_text
        }

        val drawable = ContextCompat.getDrawable(context, resId)
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds must be set
        // first; here they are its minimum size.
        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

        holder.itemView.findViewById<TextView>(R.id.tv_send_type).apply {
            compoundDrawablePadding = ScreenUtil.dip2px(this@GroupSendRecordAdapter.context, 4f)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_send_type)
            .setCompoundDrawables(drawable, null, null, null)

        holder.itemView.findViewById<TextView>(R.id.tv_send_type).text = when (data?.objType) {
            Constant.SharePatientType.INQUIRY -> "问诊表单"

            Constant.SharePatientType.ARTICLE -> "科普文章"

            Constant.SharePatientType.SERVICE -> "特色服务"

            else -> "群发消息"
        }


        holder.itemView.findViewById<TextView>(R.id.tv_send_content).text = data?.content ?: ""

        holder.itemView.findViewById<TextView>(R.id.tv_send_num).text =
            data?.pushCount.toString()

        // createDate is read as epoch milliseconds; a null record gives 0, the epoch start,
        // formatted in the device's default time zone.
        holder.itemView.findViewById<TextView>(R.id.tv_send_time).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(
            Date(
                    (data?.createDate?:0)
            )
        )


    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

}
