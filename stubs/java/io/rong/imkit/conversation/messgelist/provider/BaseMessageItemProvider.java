// Stand-in for RongCloud IMKit's BaseMessageItemProvider (not served by any registry): frames a custom message's content view in the conversation list and routes clicks to it.
package io.rong.imkit.conversation.messgelist.provider;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * Each item is a full-width row holding the content view the subclass creates (received messages on the
 * start side, sent ones on the end side); a click on the content goes to onItemClick.
 */
public abstract class BaseMessageItemProvider<T extends MessageContent>
        implements IMessageProvider<T>, IConversationSummaryProvider<T> {
    protected MessageItemProviderConfig mConfig = new MessageItemProviderConfig();

    protected abstract ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, T content,
                                                         UiMessage uiMessage, int position, List<UiMessage> list,
                                                         IViewProviderListener<UiMessage> listener);

    protected abstract boolean onItemClick(ViewHolder holder, T content, UiMessage uiMessage, int position,
                                           List<UiMessage> list, IViewProviderListener<UiMessage> listener);

    protected abstract boolean isMessageViewType(MessageContent messageContent);

    @Override
    public boolean isItemViewType(UiMessage message) {
        return message.getMessage().getContent() != null && isMessageViewType(message.getMessage().getContent());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder content = onCreateMessageContentViewHolder(parent, viewType);
        // The row holds only the content view. IMKit's frame also shows the sender's portrait,
        // name and send state around the content.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(content.itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setTag(content);
        return new ViewHolder(parent.getContext(), row);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(ViewHolder holder, final UiMessage uiMessage, final int position, final List<UiMessage> list,
                               final IViewProviderListener<UiMessage> listener) {
        final ViewHolder contentHolder = (ViewHolder) holder.itemView.getTag();
        boolean received = uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE;
        ((LinearLayout) holder.itemView).setGravity(received ? Gravity.START : Gravity.END);
        if (mConfig.showContentBubble) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(12 * holder.itemView.getResources().getDisplayMetrics().density);
            bubble.setColor(received ? Color.WHITE : Color.rgb(0xD6, 0xEB, 0xFF));
            contentHolder.itemView.setBackground(bubble);
        }
        final T content = (T) uiMessage.getMessage().getContent();
        bindMessageContentViewHolder(contentHolder, holder, content, uiMessage, position, list, listener);
        contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(contentHolder, content, uiMessage, position, list, listener);
            }
        });
    }
}
