// Stand-in part of RongCloud IMKit's conversation screen (not served by any registry): lists a conversation's messages, through the registered message providers, pictures through Glide, the rest as plain text.
package io.rong.imkit.conversation;

import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.messgelist.provider.IMessageProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/** View type 0: plain text row; PICTURE: an ImageMessage no provider takes; n > 0: the n-th registered provider. */
final class MessageListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private static final int PICTURE = -1;
    private final List<UiMessage> items = new ArrayList<>();
    private final IViewProviderListener<UiMessage> listener = new IViewProviderListener<UiMessage>() {
    };

    /** messages oldest first. */
    void setMessages(List<Message> messages) {
        items.clear();
        for (Message m : messages) items.add(new UiMessage(m));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        List<IMessageProvider<?>> providers = RongConfigCenter.conversationConfig().getMessageProviders();
        for (int i = 0; i < providers.size(); i++) {
            if (providers.get(i).isItemViewType(items.get(position))) return i + 1;
        }
        // Messages that no provider takes fall back here to a bare picture or a plain text row. In
        // IMKit, built-in message providers draw text, image and voice messages in bubbles beside
        // the sender's portrait.
        return items.get(position).getMessage().getContent() instanceof ImageMessage ? PICTURE : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType > 0) {
            return RongConfigCenter.conversationConfig().getMessageProviders().get(viewType - 1)
                    .onCreateViewHolder(parent, viewType);
        }
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        if (viewType == PICTURE) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView picture = new ImageView(parent.getContext());
            picture.setAdjustViewBounds(true);
            picture.setMaxWidth(pad * 18);
            picture.setMaxHeight(pad * 18);
            row.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(parent.getContext(), row);
        }
        TextView text = new TextView(parent.getContext());
        text.setPadding(pad * 2, pad, pad * 2, pad);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(parent.getContext(), text);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType > 0) {
            RongConfigCenter.conversationConfig().getMessageProviders().get(viewType - 1)
                    .bindViewHolder(holder, items.get(position), position, items, listener);
            return;
        }
        Message message = items.get(position).getMessage();
        MessageContent content = message.getContent();
        if (viewType == PICTURE) {
            ImageView picture = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) picture.getLayoutParams();
            params.gravity = message.getMessageDirection() == Message.MessageDirection.RECEIVE ? Gravity.START : Gravity.END;
            picture.setLayoutParams(params);
            ImageMessage image = (ImageMessage) content;
            Uri uri = image.getLocalUri() != null ? image.getLocalUri() : image.getRemoteUri();
            Glide.with(picture).load(uri).into(picture);
            return;
        }
        TextView text = (TextView) holder.itemView;
        text.setTextColor(Color.DKGRAY);
        if (content instanceof InformationNotificationMessage) {
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.GRAY);
            text.setText(((InformationNotificationMessage) content).getMessage());
            return;
        }
        text.setGravity(message.getMessageDirection() == Message.MessageDirection.RECEIVE ? Gravity.START : Gravity.END);
        if (content instanceof TextMessage) text.setText(((TextMessage) content).getContent());
        else if (content instanceof HQVoiceMessage) text.setText("[语音]");
        else text.setText("[" + message.getObjectName() + "]");
    }
}
