/*
 * Lists teams as item_conversation_team rows, with an optional header row for mSelfInfo placed
 * ahead of data. Each row totals its own conversations' unread counts. A tap hands the team object
 * to whoever observes "switch_chat" on LiveEventBus.
 */
package com.selnevel.www.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.extension.loadImage
import com.selnevel.www.ui.chat.bean.CustomConversationNewsList

/**
 * The team list: the doctor's own team first (when there is one), then the teams of the lead
 * doctors the doctor assists, each with its unread total. A tap posts the team on "switch_chat".
 */
class CustomConversationNewsListAdapter(
    private val context: AppCompatActivity,
    private var mSelfInfo: CustomConversationNewsList?,
    private val data: ArrayList<CustomConversationNewsList>?
) : RecyclerView.Adapter<CustomConversationNewsListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * This changes whether the header row exists, and so the item count; the adapter sends no
     * change notice itself.
     */
    fun setMSelfInfo(info: CustomConversationNewsList?) {
        mSelfInfo = info
    }

    private fun header() = if (mSelfInfo != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_conversation_team, parent, false))

    override fun getItemCount() = header() + (data?.size ?: 0)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a header, position 0 is mSelfInfo and position 3 is data[2]. Without one, positions
        // map straight onto data.
        val team = (if (position < header()) mSelfInfo else data?.get(position - header())) ?: return
        val view = holder.itemView
        view.findViewById<ImageView>(R.id.img_lead_avatar).loadImage(team.leadHeadImgUrl)
        // The title follows mySelf, not the header position, so a team from data with mySelf 1 is
        // also titled 我的患者.
        view.findViewById<TextView>(R.id.tv_team_name).text = if (team.mySelf == 1) "我的患者" else "${team.leadName}的团队"
        // Counts are strings: "2", "x" and "5" sum to 7, and a missing list gives 0.
        val unread = team.ordConversationDtoList?.sumOf { it.unreadMessageCount?.toIntOrNull() ?: 0 } ?: 0
        val count = view.findViewById<TextView>(R.id.tv_unread_count)
        count.visibility = if (unread > 0) View.VISIBLE else View.GONE
        count.text = if (unread > 99) "99+" else unread.toString()
        view.setOnClickListener { LiveEventBus.get().with("switch_chat").postValue(team) }
    }
}
