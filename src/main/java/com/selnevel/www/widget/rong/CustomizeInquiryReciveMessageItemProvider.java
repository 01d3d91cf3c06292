/*
 * Renders answered-inquiry messages in the chat list. It inflates item_inquiry_recive_message,
 * places the card left or right by message direction, shows its title and opens
 * WebViewInquiryActivity on its URL when tapped. isMessageViewType routes only
 * CustomizeInquiryReciveMessage content to this provider, and getSummarySpannable gives
 * conversation previews a fixed text.
 */
package com.selnevel.www.widget.rong;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selnevel.www.R;
import com.selnevel.www.ui.web.WebViewInquiryActivity;
import com.selnevel.www.utils.ScreenUtil;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class CustomizeInquiryReciveMessageItemProvider extends BaseMessageItemProvider<CustomizeInquiryReciveMessage> {

    public CustomizeInquiryReciveMessageItemProvider() {
        // The kit's own bubble is disabled, so the inflated layout alone draws the card.
        mConfig.showContentBubble = false;
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        //消息体
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inquiry_recive_message, null);
        ViewHolder holder = new ViewHolder(view.getContext(),view);
        return holder;
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, CustomizeInquiryReciveMessage content, UiMessage message, int position, List list, IViewProviderListener listener) {
        RelativeLayout rel_content = holder.getView(R.id.rel_content);
        // Placement is done before the title, and apart from it, so a failure while setting the
        // text cannot leave a recycled row on the wrong side.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rel_content.getLayoutParams();
        // Received messages sit on the left with an 8 dp left margin, and sent ones on the right
        // with an 8 dp right margin. The opposite rule is cleared with addRule(..., 0) because
        // recycled rows keep their earlier params.
        if (message.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE){
            holder.setVisible(R.id.img_chat_left,true);
            holder.setVisible(R.id.img_chat_right,false);
            layoutParams.leftMargin = ScreenUtil.dip2px(holder.getContext(), 8);
            layoutParams.rightMargin = 0;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else {
            holder.setVisible(R.id.img_chat_left,false);
            holder.setVisible(R.id.img_chat_right,true);
            layoutParams.rightMargin = ScreenUtil.dip2px(holder.getContext(), 8);
            layoutParams.leftMargin = 0;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        rel_content.setLayoutParams(layoutParams);
        // Any exception here, including one from a null content, is only logged; the placement
        // above has already been applied.
        try{
            holder.setText(R.id.text,content.getTitle());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, CustomizeInquiryReciveMessage content, UiMessage message, int position, List list, IViewProviderListener listener) {
        // Reports the click as handled after starting the web page with the message's URL.
        WebViewInquiryActivity.Companion.launch(holder.getContext(),content.getUrl());
        return true;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        if (messageContent instanceof CustomizeInquiryReciveMessage){
            return true;
        }
        return false;
    }

    @Override
    public Spannable getSummarySpannable(Context context, CustomizeInquiryReciveMessage content) {
        return new SpannableString("问诊单");
    }
}
