/*
 * Shows VisitTaskMessage items in the Rong IM conversation list with the kit's bubble turned off.
 * The kit calls isMessageViewType to route a message here, then onCreateMessageContentViewHolder
 * to inflate the item layout, then bindMessageContentViewHolder to place the card by message
 * direction and show the template name. A tap goes to onItemClick, which opens the visit plan
 * detail screen, and getSummarySpannable gives the fixed preview text.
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
import com.selnevel.www.ui.visit.VisitPlanDetailActivity;
import com.selnevel.www.utils.ScreenUtil;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class VisitTaskMessageItemProvider extends BaseMessageItemProvider<VisitTaskMessage> {


    public VisitTaskMessageItemProvider() {
        // With the content bubble off, only the inflated layout is drawn as the message body.
        mConfig.showContentBubble = false;
    }

    @Override
    protected io.rong.imkit.widget.adapter.ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the root's layout_ attributes from XML are not resolved
        // against a parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_task_message,null);
        io.rong.imkit.widget.adapter.ViewHolder viewHolder = new io.rong.imkit.widget.adapter.ViewHolder(view.getContext(),view);
        return viewHolder;
    }

    @Override
    protected void bindMessageContentViewHolder(io.rong.imkit.widget.adapter.ViewHolder holder, io.rong.imkit.widget.adapter.ViewHolder parentHolder, VisitTaskMessage content, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        if (null != content) {
            RelativeLayout rel_content = holder.getView(R.id.rel_content);
            // The cast needs rel_content's current params to be RelativeLayout params, or a
            // ClassCastException is thrown; the params are changed in place and set again below.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rel_content.getLayoutParams();
            if (uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
                holder.setVisible(R.id.img_chat_left,true);
                holder.setVisible(R.id.img_chat_right, false);
                // A received message sits 8 dp from the left edge, with the right margin reset to
                // zero.
                params.leftMargin = ScreenUtil.dip2px(holder.getContext(), 8);
                params.rightMargin = 0;
                // Passing 0 clears the right alignment left from an earlier bind of a recycled
                // view, so both parent-alignment rules are never set together.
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
            // Setting the params again makes the view lay out with the new margins and rules.
            rel_content.setLayoutParams(params);
            // A null name becomes an empty string, so a recycled row never keeps the previous
            // message's text.
            holder.setText(R.id.txt_visit_name,content.getVisitTemplateName() != null ? content.getVisitTemplateName() : "");
        }
    }


    @Override
    protected boolean onItemClick(io.rong.imkit.widget.adapter.ViewHolder viewHolder, VisitTaskMessage visitTaskMessage, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        if (null != visitTaskMessage) {
            // Opens the detail screen with the task id and the companion's PATIENT value; true is
            // returned even when the content is null.
            VisitPlanDetailActivity.Companion.launch(viewHolder.getContext(),visitTaskMessage.getVisitTaskId(), VisitPlanDetailActivity.Companion.getPATIENT());
        }
        return true;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Only VisitTaskMessage instances, subclasses included, are routed to this provider.
        return messageContent instanceof VisitTaskMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, VisitTaskMessage visitTaskMessage) {
        // The conversation list preview is this fixed label whatever the message holds.
        return new SpannableString("随访计划");
    }
}
