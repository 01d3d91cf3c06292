/*
 * Shows VisitTaskTxtMessage items in the Rong conversation list, placing the card on the left for
 * received messages and on the right for sent ones, and filling in the title. The kit routes a
 * message here through isMessageViewType, inflates the layout in onCreateMessageContentViewHolder,
 * and binds it in bindMessageContentViewHolder. Taps are reported as not handled, and the preview
 * text is a fixed label.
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
import com.selnevel.www.utils.ScreenUtil;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class VisitTaskTxtMessageItemProvider extends BaseMessageItemProvider<VisitTaskTxtMessage> {

    public VisitTaskTxtMessageItemProvider() {
        // The kit's content bubble is turned off, so the inflated layout alone forms the message
        // body.
        mConfig.showContentBubble = false;
    }


    @Override
    protected io.rong.imkit.widget.adapter.ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int viewType) {
        // A null root means the root's layout_ attributes in the XML are not resolved against a
        // parent.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_visit_task_txt_message,null);
        return new io.rong.imkit.widget.adapter.ViewHolder(view.getContext(),view);
    }

    @Override
    protected void bindMessageContentViewHolder(io.rong.imkit.widget.adapter.ViewHolder holder, io.rong.imkit.widget.adapter.ViewHolder parentHolder, VisitTaskTxtMessage content, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        if(null != content){
            RelativeLayout rel_content = holder.getView(R.id.rel_content);
            // The params are cast to RelativeLayout params and changed in place; any other params
            // type would throw a ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rel_content.getLayoutParams();
            if (uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
                holder.setVisible(R.id.img_chat_left,true);
                holder.setVisible(R.id.img_chat_right, false);
                params.leftMargin = ScreenUtil.dip2px(holder.getContext(), 8);
                params.rightMargin = 0;
                // Clearing the opposite rule and margin matters because holders are recycled;
                // without it a row that was once sent and then reused for a received message would
                // keep both alignments.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else{
                holder.setVisible(R.id.img_chat_left,false);
                holder.setVisible(R.id.img_chat_right, true);
                params.rightMargin = ScreenUtil.dip2px(holder.getContext(), 8);
                params.leftMargin = 0;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            // Setting the params again applies the changed margins and rules on the next layout
            // pass.
            rel_content.setLayoutParams(params);
            // A null title shows as empty text, which also clears text left from a recycled row.
            holder.setText(R.id.txt_visit_title,content.getTitle() != null ? content.getTitle() : "");
        }
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof VisitTaskTxtMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, VisitTaskTxtMessage visitTaskTxtMessage) {
        // The preview in the conversation list is always this fixed label.
        return new SpannableString("随访任务");
    }

    @Override
    protected boolean onItemClick(io.rong.imkit.widget.adapter.ViewHolder viewHolder, VisitTaskTxtMessage visitTaskTxtMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Returns false, so the tap is reported as not handled here.
        return false;
    }
}
