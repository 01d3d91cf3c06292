// Stand-in for RongCloud IMKit's IMessageProvider (not served by any registry): what the conversation list asks of a message provider.
package io.rong.imkit.conversation.messgelist.provider;

import android.view.ViewGroup;

import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public interface IMessageProvider<T extends MessageContent> {
    /** Whether this provider draws the message. */
    boolean isItemViewType(UiMessage message);

    /** A whole list item (frame plus the provider's content). */
    ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(ViewHolder holder, UiMessage message, int position, List<UiMessage> list,
                        IViewProviderListener<UiMessage> listener);
}
