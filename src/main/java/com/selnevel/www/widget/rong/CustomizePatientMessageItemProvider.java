/*
 * Renders CustomizePatientMessage items in a Rong IM conversation and opens the shared service
 * package in a web page when one is tapped. The SDK calls isMessageViewType to pick this provider,
 * onCreateMessageContentViewHolder to inflate a row, bindMessageContentViewHolder on each display
 * to fill and align it, and onItemClick on taps. getSummarySpannable supplies the text shown as
 * the message's summary.
 */
package com.selnevel.www.widget.rong;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selnevel.www.R;
import com.selnevel.www.extension.GlobalParam;
import com.selnevel.www.ui.web.WebViewActivity;
import com.selnevel.www.utils.ScreenUtil;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class CustomizePatientMessageItemProvider extends BaseMessageItemProvider<CustomizePatientMessage> {

    {
        // Turns off the SDK's default bubble, because the inflated layout draws its own left or
        // right arrow image.
        mConfig.showContentBubble = false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        if (messageContent instanceof CustomizePatientMessage) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Spannable getSummarySpannable(Context context, CustomizePatientMessage message) {
        // Returns the same fixed label for every message; no field of the message is used.
        return new SpannableString("分享服务包");
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int type) {

        // Inflating with a null parent means the root's layout_ attributes are not applied, so the
        // list container decides the size.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_customize_message, null);

        return new ViewHolder(view.getContext(), view);
    }


    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, final CustomizePatientMessage content, final UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {

        holder.setText(R.id.tv_package_name,content.getName());
        // Rows are recycled, so alignment is reset on every bind rather than only when the row is
        // created.
        RelativeLayout rel_content = (RelativeLayout) holder.getView(R.id.rel_content);
        RelativeLayout.LayoutParams line_params = (RelativeLayout.LayoutParams)rel_content.getLayoutParams();
        if (uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
            holder.setVisible(R.id.img_chat_left,true);
            holder.setVisible(R.id.img_chat_right,false);
            line_params.leftMargin = ScreenUtil.dip2px(holder.getContext(), 8);
            line_params.rightMargin = 0;
            // Clearing the opposite rule first matters because a recycled row may still carry
            // ALIGN_PARENT_RIGHT from a sent message; with both rules set, the content would
            // stretch across the row.
            line_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            line_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        } else {
            holder.setVisible(R.id.img_chat_left,false);
            holder.setVisible(R.id.img_chat_right,true);
            line_params.rightMargin = ScreenUtil.dip2px(holder.getContext(), 8);
            line_params.leftMargin = 0;
            line_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            line_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        rel_content.setLayoutParams(line_params);

    }

    @Override
    protected boolean onItemClick(ViewHolder holder, CustomizePatientMessage content, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Without a package id there is nothing to open, but the click is still reported as
        // handled.
        if(content.getServicePackageId() == null){
            return true;
        }

        // Opens the package page with servicePackageId, doctorId and brandId URI-encoded as query
        // values, followed by the current login token taken from GlobalParam.
        WebViewActivity.Companion.launch(holder.getContext(), "https://clinic.example/noauth/templateMsgNoauth?type=servicePackageInfo&fromDoctor=1&servicePackageId=" + Uri.encode(content.getServicePackageId()) + "&doctorId=" + Uri.encode(content.getDoctorId()) + "&brandId=" + Uri.encode(content.getBrandId()) + "&token=" + GlobalParam.INSTANCE.getToken(), "");
        return true;
    }

}
