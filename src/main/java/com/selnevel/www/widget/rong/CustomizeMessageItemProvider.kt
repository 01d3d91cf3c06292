/*
 * Renders consultation-order chat messages. The bind step shows or hides optional parts (the
 * confirm button, the picture strip and the detail link) based on the message fields. It also sets
 * the consultation-type label and icon from the extra code, and feeds the comma-separated pics
 * string to a HorizontalImageView. Clicking an item posts its orderId to the LiveEventBus channel
 * "show_pop" for another component to handle. As in the article provider, init turns off the
 * default bubble, and isMessageViewType accepts only CustomizeMessage.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selnevel.www.R
import com.selnevel.www.widget.HorizontalImageView
import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider
import io.rong.imkit.model.UiMessage
import io.rong.imkit.widget.adapter.IViewProviderListener
import io.rong.imkit.widget.adapter.ViewHolder
import io.rong.imlib.model.MessageContent

/**
 * 自定义消息
 */
class CustomizeMessageItemProvider : BaseMessageItemProvider<CustomizeMessage?>() {

    override fun bindMessageContentViewHolder(
        holder: ViewHolder, viewHolder: ViewHolder,
        content: CustomizeMessage?, uiMessage: UiMessage?,
        position: Int,
        list: List<UiMessage?>?,
        iViewProviderListener: IViewProviderListener<UiMessage?>
    ) {
        // Every field is read through content?., so a null message still binds. The confirm button
        // shows only when msgType equals "1", and both detail views are hidden.
        holder.setVisible(R.id.btn_sure,"1"==content?.msgType)
        // The picture strip is visible whenever pics is a non-empty string, whatever getPics later
        // extracts from it.
        holder.setVisible(R.id.horizontal_scroll,!content?.pics.isNullOrEmpty())
        holder.setVisible(R.id.btn_look_detail, !content?.detail.isNullOrEmpty())
        holder.setVisible(R.id.view_detail_line, !content?.detail.isNullOrEmpty())
        // Codes "11" and "15" each pick their own label. Any other value, including null, falls to
        // the last label, which matches the fallback in getIcon.
        holder.setText(R.id.tv_consultation_type, when (content?.extra) {
            "11" -> "电话问诊"
            "15" -> "视频问诊"
            else -> "图文问诊"
        })
        holder.setText(R.id.tv_name, content?.name ?: "")
        // A null sex defaults to "1", so getSex returns its first label.
        holder.setText(R.id.tv_sex_age, getSex(content?.sex ?: "1") + " " + content?.age)
        holder.setText(R.id.tv_detail, getSpannableString(content?.detail ?: ""))
        holder.setText(R.id.btn_look_detail, content?.checkDetail ?: "查看详情")
        // The list is replaced on every bind and notifyDataSetChanged refreshes the strip, because
        // a reused holder may still show another message's pictures.
        holder.getView<HorizontalImageView>(R.id.horizontal_image).apply {
            setList(getPics(content?.pics))
            notifyDataSetChanged()
        }

        val drawable = ContextCompat.getDrawable(
            holder.context,
            getIcon(content?.extra ?: "")
        )!!
        val minimumWidth = drawable.minimumWidth
        val minimumHeight = drawable.minimumHeight
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first. With unset bounds the icon would have no drawn size.
        drawable.setBounds(0, 0, minimumWidth, minimumHeight)
        holder.getView<TextView>(R.id.tv_consultation_type)
            .setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * The prefix is three characters long, so a span over 0..3 covers exactly the prefix.
     * updateDrawState turns off the underline that UnderlineSpan would add and keeps only the gray
     * color.
     */
    private fun getSpannableString(description: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder("病情：$description")
        val span = object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#939393")
                ds.isUnderlineText = false
            }
        }
        builder.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    private fun getPics(picUrls: String?): ArrayList<String> {
        // Empty pieces are dropped. A null or empty string yields an empty list, and "a,,b" yields
        // [a, b].
        return ArrayList(picUrls?.split(",")?.filter {
            it.isNotEmpty()
        } ?: ArrayList())
    }


    /**
     * 问诊订单类型转drawable
     * @param type 问诊订单类型
     */
    private fun getIcon(type: String): Int {
        return when (type) {
            "11" -> R.mipmap.ic_consultation_type_tel
            "15" -> R.mipmap.ic_consultation_type_video
            else -> R.mipmap.ic_consultation_type_text
        }
    }

    /**
     * Only "1" maps to the first label. Every other value, including an empty string, maps to the
     * second.
     */
    private fun getSex(type: String) =
        if ("1" == type) {
            "男 "
        } else {
            "女 "
        }

    override fun onItemClick(
        viewHolder: ViewHolder,
        customizeMessage: CustomizeMessage?,
        uiMessage: UiMessage?,
        i: Int,
        list: List<UiMessage?>?,
        iViewProviderListener: IViewProviderListener<UiMessage?>
    ): Boolean {
        // Without an orderId, the click still returns true but nothing is posted.
        val id = customizeMessage?.orderId ?: return true
        // The orderId is the payload; whatever observes "show_pop" decides what to do with it.
        LiveEventBus.get().with("show_pop").postValue(id)
        return true
    }

    /**
     * 展示自定义消息。
     */
    override fun onCreateMessageContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_customize_message, null)
        return ViewHolder(view.context, view)
    }

    init {
        mConfig.showContentBubble = false
        //自定义消息内容不显示气泡布局
    }

    /**
     * 设置消息体内容摘要，用于会话列表及运营后台消息下发时在通知栏里显示
     *
     * @param context 应用上下文。
     * @param customizeMessage 消息内容。
     * @return 消息体内容摘要。
     */
    override fun getSummarySpannable(
        context: Context,
        customizeMessage: CustomizeMessage?
    ): Spannable {
        // A fixed summary text is returned regardless of the message fields.
        return SpannableString("这是一条自定义消息CustomizeMessage")
    }

    /**
     * 判定该消息内容是否由本 Provider 展示
     *
     * @param messageContent 消息内容。
     * @return true:由本 Provider 展示；false:不是。
     */

    override fun isMessageViewType(messageContent: MessageContent): Boolean {
        return messageContent is CustomizeMessage
    }
}
