// Stand-in for RongCloud IMKit's IMCenter (not served by any registry): receive listeners, the message interceptor, local outgoing inserts, clearing a conversation's unread count and the entry that delivers a received message.
package io.rong.imkit;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalMessageStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Callbacks into app code run on the main thread (at once when the call is made on it). */
public class IMCenter {
    public enum VoiceMessageType { Ordinary, HighQuality }

    private static final IMCenter INSTANCE = new IMCenter();

    private final List<RongIMClient.OnReceiveMessageWrapperListener> receiveListeners = new CopyOnWriteArrayList<>();
    /** Unread observers added through RongIM, each with the conversation types it watches. */
    final List<UnreadObserver> unreadObservers = new CopyOnWriteArrayList<>();
    volatile MessageInterceptor interceptor;

    static final class UnreadObserver {
        final UnReadMessageManager.IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;

        UnreadObserver(UnReadMessageManager.IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types;
        }

        void notifyCount() {
            observer.onCountChanged(LocalMessageStore.unreadCount(types));
        }
    }

    private IMCenter() {
    }

    public static IMCenter getInstance() {
        return INSTANCE;
    }

    public void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        receiveListeners.add(listener);
    }

    /** For RongIM.init in a new process. */
    void forgetRegistrations() {
        receiveListeners.clear();
        unreadObservers.clear();
        interceptor = null;
        io.rong.imlib.model.LocalMessageStore.clearChangeListeners();
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** Stores content as an outgoing message with the given status, sent now; nothing is sent anywhere. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        insertOutgoingMessage(type, targetId, sentStatus, content, 0, callback);
    }

    /** As above with the given sent time (<= 0: now); PARAMETER_ERROR without type, target id or content. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime,
                                      final RongIMClient.ResultCallback<Message> callback) {
        final Message stored = type == null || targetId == null || targetId.isEmpty() || content == null ? null
                : LocalMessageStore.insertOutgoing(type, targetId, sentStatus, content, sentTime);
        if (callback == null) return;
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (stored != null) callback.onSuccess(stored);
                else callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
        });
    }

    /**
     * Marks the conversation read: its unread count becomes 0 and, if it was above 0, the store's change
     * listeners and then (on the main thread) every unread observer with the new total of its types run.
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        if (LocalMessageStore.clearUnread(type, targetId)) notifyUnreadObservers();
    }

    /** On the main thread (at once if called there, else posted): every unread observer with its types' total. */
    void notifyUnreadObservers() {
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (UnreadObserver o : unreadObservers) o.notifyCount();
            }
        });
    }

    /**
     * Stand-in entry (for tests and runs; there is no server): delivers a message received now from senderUserId
     * in conversation (type, targetId). It is stored as RECEIVE/RECEIVED (when its MessageTag flag persists it)
     * and raises the conversation's unread count (when the flag counts it); then, on the main thread (at once if
     * called there, else posted), the interceptor's interceptReceivedMessage, every receive listener with
     * (message, 0, false, false), and - for counted messages - every unread observer with the total unread of
     * its types. Returns the stored message (with its id). Content decoded from bytes: RongIMClient.decode.
     */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content) {
        if (type == null || targetId == null || content == null) {
            throw new IllegalArgumentException("conversation type, target id and content are required");
        }
        final Message message = LocalMessageStore.insertIncoming(type, targetId, senderUserId, content);
        final boolean counted = LocalMessageStore.isCounted(content);
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                MessageInterceptor i = interceptor;
                if (i == null || !i.interceptReceivedMessage(message, 0, false, false)) {
                    for (RongIMClient.OnReceiveMessageWrapperListener l : receiveListeners) {
                        l.onReceived(message, 0, false, false);
                    }
                }
                if (counted) {
                    for (UnreadObserver o : unreadObservers) o.notifyCount();
                }
            }
        });
        return message;
    }
}
