// Stand-in for RongCloud IMKit's MessageInterceptor (not served by any registry): hooks around sending and receiving; returning true stops the message there.
package io.rong.imkit;

import io.rong.imlib.model.Message;

public interface MessageInterceptor {
    /** Before a send; true: the message is neither stored nor sent, and no send callback runs. */
    boolean interceptOnSendMessage(Message message);

    /** After each successful send (after the send callback's onSuccess). */
    boolean interceptOnSentMessage(Message message);

    /** Before the receive listeners; true: they are not called (the message stays stored). */
    boolean interceptReceivedMessage(Message message, int left, boolean hasPackage, boolean offline);
}
