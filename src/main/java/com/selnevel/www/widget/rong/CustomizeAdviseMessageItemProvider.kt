/*
 * Draws CustomizeAdviseMessage items in the RongIM message list as a treatment-plan card and opens
 * a detail page when the card is tapped. The framework calls isMessageViewType to pick this
 * provider and onCreateMessageContentViewHolder to inflate the card. It then calls
 * bindMessageContentViewHolder, which copies the message fields into the card and aligns it left
 * or right by message direction. A tap goes through onItemClick to preCardSelect. That method asks
 * the server what kind of card the id refers to and launches one of two detail activities based on
 * the answer.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.selnevel.www.R
import com.selnevel.www.http.ApiManager
import com.selnevel.www.ui.prescription.activity.AdviceDetailActivity
import com.selnevel.www.ui.prescription.activity.PrescriptionDetailActivity
import com.selnevel.www.utils.ScreenUtil
import com.selnevel.www.widget.CustomToast

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider
import io.rong.imkit.model.UiMessage
import io.rong.imkit.widget.adapter.IViewProviderListener
import io.rong.imkit.widget.adapter.ViewHolder
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

import com.selnevel.www.http.rx.subscribeOnMain

/**
 * 自定义消息样式
 */
class CustomizeAdviseMessageItemProvider : BaseMessageItemProvider<CustomizeAdviseMessage>() {
    init {
        // The card layout draws its own frame, so the framework's default content bubble is
        // switched off.
        mConfig.showContentBubble = false
    }

    /**
     * Conversation previews show this fixed label for every such message, whatever its fields
     * contain.
     */
    override fun getSummarySpannable(context: Context, content: CustomizeAdviseMessage): Spannable {
        return SpannableString("治疗方案")
    }

    override fun onCreateMessageContentViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // viewGroup.
        val view: View =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_advise_customize_message, null)
        return ViewHolder(view.context, view)
    }

    override fun bindMessageContentViewHolder(
        holder: ViewHolder,
        _holder: ViewHolder,
        content: CustomizeAdviseMessage,
        message: UiMessage,
        position: Int,
        list: List<UiMessage?>,
        listener: IViewProviderListener<UiMessage?>
    ) {
        // Every text field is always written, using an empty or default value when null. This
        // keeps a reused holder from showing the previous item's text.
        holder.setText(
            R.id.tv_diagnosis,
            if (content.detail != null) content.detail else ""
        )
        val rel_content: RelativeLayout = holder.getView(R.id.rel_content)
        val layoutParams = rel_content.layoutParams as RelativeLayout.LayoutParams
        // Received cards sit on the left with an 8dp left margin and the left image shown. Sent
        // cards mirror this on the right. The opposite margin and alignment rule are cleared on
        // every bind because holders are reused for both directions.
        if (message.message.messageDirection == Message.MessageDirection.RECEIVE) {
            holder.setVisible(R.id.img_chat_left, true)
            holder.setVisible(R.id.img_chat_right, false)
            layoutParams.leftMargin = ScreenUtil.dip2px(holder.context, 8f)
            layoutParams.rightMargin = 0
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        } else {
            holder.setVisible(R.id.img_chat_left, false)
            holder.setVisible(R.id.img_chat_right, true)
            layoutParams.rightMargin = ScreenUtil.dip2px(holder.context, 8f)
            layoutParams.leftMargin = 0
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        // Reassigning the params makes the view apply the edited margins and rules.
        rel_content.layoutParams = layoutParams
        holder.setText(R.id.tv_advise_name, if (content.title != null) content.title else "处方单")
        // Only the exact string "1" shows male. Any other value, including null, shows female.
        holder.setText(R.id.tv_sex, if ("1" == content.sex) "男" else "女")
        holder.setText(
            R.id.tv_name,
            if (content.name != null) content.name else ""
        )
        holder.setText(
            R.id.tv_age,
            if (content.age != null) content.age else ""
        )
        // The medicinal section is hidden when its text is null or empty, so cards without it show
        // no blank block.
        holder.setVisible(
            R.id.layout_medicinal,
            !(content.medicinal == null || content.medicinal.isEmpty())
        )
        holder.setText(
            R.id.tv_medicinal,
            if (content.medicinal != null) content.medicinal else ""
        )
    }

    /**
     * Queries the server with preCardOrdId, sending an empty string when it is null. A data value
     * of 10 opens PrescriptionDetailActivity, and any other value, including null, opens
     * AdviceDetailActivity. The two launch calls take the ids in opposite order. Request errors
     * are shown as a toast.
     */
    private fun preCardSelect(context: Context, content: CustomizeAdviseMessage) {
        ApiManager.getApiService().preCardSelect(if (content.preCardOrdId != null) content.preCardOrdId else "").subscribeOnMain(context!!,false,
            {
                if (it.data != null && it.data==10){
                    PrescriptionDetailActivity.launch(context,content.inquiryOrdId,content.preCardOrdId)
                }
                else{
                    AdviceDetailActivity.launch(context,content.preCardOrdId ,content.inquiryOrdId )
                }

            },
            onError = {
                CustomToast(context, it).show()

            })
    }

    override fun onItemClick(
        holder: ViewHolder,
        content: CustomizeAdviseMessage,
        message: UiMessage,
        position: Int,
        list: List<UiMessage?>,
        listener: IViewProviderListener<UiMessage?>
    ): Boolean {
        //点击后查看详情
        preCardSelect(holder.context, content)
        // Returning true marks the tap as handled by this provider.
        return true
    }

    override fun isMessageViewType(messageContent: MessageContent): Boolean {
        //如果消息实体类为CustomizeAdviseMessage则会匹配成功
        return messageContent is CustomizeAdviseMessage
    }
}
