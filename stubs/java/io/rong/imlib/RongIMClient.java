// Stand-in for RongCloud IMLib's RongIMClient (not served by any registry): message-type registry, conversation list, history and batch insert over the in-process store.
package io.rong.imlib;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.calllib.message.MultiCallEndMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalMessageStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Callbacks run on the main thread (at once when the call is made on it). There is no server. */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> MESSAGE_TYPES = new HashMap<>();

    static {
        registerMessageType(Arrays.<Class<? extends MessageContent>>asList(TextMessage.class, ImageMessage.class,
                HQVoiceMessage.class, InformationNotificationMessage.class, CallSTerminateMessage.class,
                MultiCallEndMessage.class));
    }

    /**
     * Only PARAMETER_ERROR exists in this stub; the SDK's ErrorCode enum has many more codes, as
     * do its ConnectionErrorCode and DatabaseOpenStatus.
     */
    public enum ErrorCode {
        PARAMETER_ERROR("parameter error");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode { RC_CONN_TOKEN_INCORRECT }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /** left: messages still queued (always 0 here); hasPackage/offline: always false here. */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Maps each class's @MessageTag value (its objectName) to the class, for {@link #decode}. */
    public static void registerMessageType(List<Class<? extends MessageContent>> types) {
        synchronized (MESSAGE_TYPES) {
            for (Class<? extends MessageContent> type : types) {
                MessageTag tag = type.getAnnotation(MessageTag.class);
                if (tag == null) throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
                MESSAGE_TYPES.put(tag.value(), type);
            }
        }
    }

    /**
     * Stand-in helper (for tests and runs delivering received messages): builds the content registered under
     * objectName through its (byte[]) constructor. Throws IllegalArgumentException for an unregistered objectName.
     */
    public static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (MESSAGE_TYPES) {
            type = MESSAGE_TYPES.get(objectName);
        }
        if (type == null) throw new IllegalArgumentException("message type not registered: " + objectName);
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("cannot decode " + objectName, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a public (byte[]) constructor", e);
        }
    }

    /** One Conversation per stored conversation (of the given types, all when none), newest first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback,
                                    final Conversation.ConversationType... types) {
        final List<Conversation> list = LocalMessageStore.conversations(types);
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(list);
            }
        });
    }

    /** The unread count of conversation (type, targetId) to callback.onSuccess, on the main thread (at once if called there). */
    public void getUnreadCount(Conversation.ConversationType type, String targetId, final ResultCallback<Integer> callback) {
        final int count = LocalMessageStore.unreadCount(type, targetId);
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(count);
            }
        });
    }

    /**
     * Synchronous: up to count messages older than message oldestMessageId (-1: from the newest), newest
     * first; never null.
     */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                            int count) {
        return LocalMessageStore.history(type, targetId, oldestMessageId, count);
    }

    /**
     * Stores the messages as given (direction, status, sender and sent time kept) under new ids; unread counts
     * do not change. PARAMETER_ERROR (nothing stored) if a message lacks conversation type, target id or content.
     */
    public void batchInsertMessage(List<Message> messages, final ResultCallback<Boolean> callback) {
        boolean valid = messages != null;
        if (valid) {
            for (Message m : messages) {
                if (m == null || m.getConversationType() == null || m.getTargetId() == null || m.getContent() == null) {
                    valid = false;
                }
            }
        }
        if (valid) LocalMessageStore.insertCopies(messages);
        final boolean ok = valid;
        if (callback == null) return;
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (ok) callback.onSuccess(true);
                else callback.onError(ErrorCode.PARAMETER_ERROR);
            }
        });
    }
}
