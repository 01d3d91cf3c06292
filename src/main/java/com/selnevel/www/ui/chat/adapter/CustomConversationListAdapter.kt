/*
 * Binds each CustomConversationList to an item_conversation_list row. It then asks the IM client
 * for that group's current unread count and overwrites the stored count when the answer arrives. A
 * null data list gives an empty adapter, and context supplies the inflater.
 */
package com.selnevel.www.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.chat.bean.CustomConversationList
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A team's patient conversations: portrait, name, sex and age, the latest message, its time and the
 * unread count. A tap hands the row to [onItem].
 */
class CustomConversationListAdapter(
    private val context: AppCompatActivity,
    private val mSelf: String,
    private val data: ArrayList<CustomConversationList>?,
    private val onItem: (CustomConversationList?) -> Unit
) : RecyclerView.Adapter<CustomConversationListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_conversation_list, parent, false))

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = data?.get(position) ?: return
        val view = holder.itemView
        view.findViewById<ImageView>(R.id.img_patient_avatar).loadImage(bean.patientHeadUrl)
        view.findViewById<TextView>(R.id.tv_patient_name).text = bean.patientName ?: ""
        // sex "1" reads as 男 and any other value as 女. For example, age "30" with brand "A" gives
        // "男 30  A", and an empty brand adds nothing.
        view.findViewById<TextView>(R.id.tv_patient_info).text =
            "${if (bean.sex == "1") "男" else "女"} ${bean.age ?: ""}${if (!bean.brandName.isNullOrEmpty()) "  " + bean.brandName else ""}"
        view.findViewById<TextView>(R.id.tv_last_message).text = bean.lastestMessage ?: ""
        // The last message's time wins. A row with no message yet shows its order time, and when
        // neither is set the time stays blank.
        val time = if (bean.sentTime > 0) bean.sentTime else bean.orderTime
        view.findViewById<TextView>(R.id.tv_time).text =
            if (time > 0) SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(time)) else ""
        val count = view.findViewById<TextView>(R.id.tv_unread_count)
        // The tag marks which conversation this TextView shows now. If the view is recycled and
        // rebound before the callback returns, the check in onSuccess fails and the newer count
        // stays.
        count.tag = bean.targetId
        // The stored count is text; a non-number reads as 0 and hides the badge.
        showUnread(count, bean.unreadMessageCount?.toIntOrNull() ?: 0)
        // The list's count is the one of its last load; a redrawn row shows what the IM client holds now.
        RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, bean.targetId,
            object : RongIMClient.ResultCallback<Int>() {
                override fun onSuccess(unread: Int?) {
                    if (count.tag == bean.targetId) showUnread(count, unread ?: 0)
                }

                // On error the count from the list load stays shown.
                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                }
            })
        view.setOnClickListener { onItem(bean) }
    }

    private fun showUnread(count: TextView, unread: Int) {
        count.visibility = if (unread > 0) View.VISIBLE else View.GONE
        // A count of 150 shows "99+"; the badge is hidden at 0 or below.
        count.text = if (unread > 99) "99+" else unread.toString()
    }
}
