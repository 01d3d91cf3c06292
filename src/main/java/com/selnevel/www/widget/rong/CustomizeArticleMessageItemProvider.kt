/*
 * Renders shared-article chat messages in the Rong IM conversation list.
 * onCreateMessageContentViewHolder inflates the item layout. bindMessageContentViewHolder then
 * fills in the image, title and summary, and places the content block on the left or right
 * according to the message direction. onItemClick opens the article URL in WebViewArticleActivity.
 * isMessageViewType sends only CustomizeArticleMessage content to this provider, and the init
 * block turns off the default bubble so that the item layout draws its own.
 */
package com.selnevel.www.widget.rong

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.selnevel.www.R
import com.selnevel.www.extension.loadRoundImage
import com.selnevel.www.ui.web.WebViewArticleActivity
import com.selnevel.www.utils.ScreenUtil
import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider
import io.rong.imkit.model.UiMessage
import io.rong.imkit.widget.adapter.IViewProviderListener
import io.rong.imkit.widget.adapter.ViewHolder
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

/**
 * 文章分享消息自定义
 */
class CustomizeArticleMessageItemProvider : BaseMessageItemProvider<CustomizeArticleMessage?>() {
    override fun bindMessageContentViewHolder(
        holder: ViewHolder, viewHolder: ViewHolder,
        content: CustomizeArticleMessage?, uiMessage: UiMessage?,
        position: Int,
        list: List<UiMessage?>?,
        iViewProviderListener: IViewProviderListener<UiMessage?>
    ) {
        // Null content returns before any view is touched, so the holder keeps whatever it was
        // last bound to.
        if (content == null) {
            return
        }

        // The logo is loaded only when abstractImgUrl is non-null, with a corner radius of
        // ScreenUtil.dip2px applied to 4f; a null URL leaves the ImageView unchanged.
        content.abstractImgUrl?.let {
            val imgLogo = holder.getView<ImageView>(R.id.img_article_logo)
            imgLogo.loadRoundImage(
                it,
                ScreenUtil.dip2px(holder.context, 4f)
            )
        }

        holder.setText(R.id.tv_article_title, content.title)
        holder.setText(R.id.tv_article_desc, content.summary)

        val rel = holder.getView<RelativeLayout>(R.id.rel_content)

        // The existing LayoutParams object is edited in place and assigned back at the end of the
        // method, so the layout picks up the changed margins and rules.
        var relLayoutParams = rel.layoutParams as RelativeLayout.LayoutParams
        // Only an explicit RECEIVE direction takes the left-side branch. A null uiMessage or
        // message falls to the else branch and is laid out as outgoing, on the right.
        if (uiMessage?.message?.messageDirection == Message.MessageDirection.RECEIVE) {
            holder.setVisible(R.id.img_chat_left, true)
            holder.setVisible(R.id.img_chat_right, false)
            relLayoutParams.leftMargin = ScreenUtil.dip2px(holder.context, 8f)
            relLayoutParams.rightMargin = 0
            // Passing 0 clears ALIGN_PARENT_RIGHT. Holders are reused across rows, so without this
            // a row first bound as outgoing would keep both parent alignments.
            relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        } else {
            holder.setVisible(R.id.img_chat_left, false)
            holder.setVisible(R.id.img_chat_right, true)
            relLayoutParams.rightMargin = ScreenUtil.dip2px(holder.context, 8f)
            relLayoutParams.leftMargin = 0
            // This mirrors the receive branch: the left rule is cleared before the right one is
            // set, for the same reuse reason.
            relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
            relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        rel.layoutParams = relLayoutParams
    }

    override fun onItemClick(
        viewHolder: ViewHolder,
        customizeArticleMessage: CustomizeArticleMessage?,
        uiMessage: UiMessage?,
        i: Int,
        list: List<UiMessage?>?,
        iViewProviderListener: IViewProviderListener<UiMessage?>?
    ): Boolean {
        // Nothing is launched if either the message or its articleUrl is null. The value 1 is
        // passed through to WebViewArticleActivity.launch as is.
        customizeArticleMessage?.articleUrl?.let {
            WebViewArticleActivity.launch(viewHolder.context, it, 1)
        }
        // True is returned whether or not a page was opened.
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
            .inflate(R.layout.item_article_customize_message, null)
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
     * @param customizeArticleMessage 消息内容。
     * @return 消息体内容摘要。
     */
    override fun getSummarySpannable(
        context: Context,
        customizeArticleMessage: CustomizeArticleMessage?
    ): Spannable {
        // Every article message gets the same fixed summary text, and the content argument is not
        // read.
        return SpannableString("分享文章")
    }

    /**
     * 判定该消息内容是否由本 Provider 展示
     *
     * @param messageContent 消息内容。
     * @return true:由本 Provider 展示；false:不是。
     */

    override fun isMessageViewType(messageContent: MessageContent): Boolean {
        return messageContent is CustomizeArticleMessage
    }
}
