// Stand-in for RongCloud IMKit's IConversationSummaryProvider (not served by any registry): a message type's one-line summary.
package io.rong.imkit.conversation.messgelist.provider;

import android.content.Context;
import android.text.Spannable;

import io.rong.imlib.model.MessageContent;

public interface IConversationSummaryProvider<T extends MessageContent> {
    Spannable getSummarySpannable(Context context, T content);
}
