// Stand-in for RongCloud IMLib's local message database (not served by any registry): the in-process store behind RongIMClient/IMCenter/RongIM; not an SDK API.
package io.rong.imlib.model;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Messages per conversation (type + targetId), ordered by (sentTime, messageId). Message ids start at 1 and
 * increase. Callers always get copies, so changing a returned Message never changes the store. Content objects
 * are shared, not copied. Everything is guarded by one lock; change listeners run on the main thread after
 * the lock is released. The current user id is the one the last successful RongIM.connect reported.
 */
public final class LocalMessageStore {
    private static final Object LOCK = new Object();
    private static final Map<String, Conv> CONVERSATIONS = new LinkedHashMap<>();
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    private static int lastMessageId;
    private static volatile String currentUserId;

    private static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private LocalMessageStore() {
    }

    /** Runs r now when called on the main thread, otherwise posts it to the main thread. */
    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    /** Called (on the main thread) after every change to the stored messages or unread counts. */
    public static void addChangeListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void removeChangeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    /** Drops every change listener (the screens of an earlier process; see RongIM.init). */
    public static void clearChangeListeners() {
        LISTENERS.clear();
    }

    /** Whether messages with this content are stored (MessageTag.ISPERSISTED bit; untagged content is stored). */
    static boolean isPersisted(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null || (tag.flag() & MessageTag.ISPERSISTED) != 0;
    }

    /** Whether a received message with this content raises the unread count (flag includes ISCOUNTED). */
    public static boolean isCounted(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null || (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED;
    }

    /** Stores an outgoing message from the current user; sentTime <= 0 means now. Returns a copy. */
    public static Message insertOutgoing(Conversation.ConversationType type, String targetId, Message.SentStatus status,
                                         MessageContent content, long sentTime) {
        Message m = draft(type, targetId, content);
        m.messageDirection = Message.MessageDirection.SEND;
        m.sentStatus = status == null ? Message.SentStatus.SENT : status;
        m.senderUserId = currentUserId;
        long now = System.currentTimeMillis();
        m.sentTime = sentTime > 0 ? sentTime : now;
        m.receivedTime = m.sentTime;
        Message stored;
        synchronized (LOCK) {
            stored = store(m, false);
        }
        fireChanged();
        return stored;
    }

    /** Stores a message received now from senderUserId; a counted type raises the conversation's unread count. */
    public static Message insertIncoming(Conversation.ConversationType type, String targetId, String senderUserId,
                                         MessageContent content) {
        Message m = draft(type, targetId, content);
        m.messageDirection = Message.MessageDirection.RECEIVE;
        m.sentStatus = Message.SentStatus.RECEIVED;
        m.senderUserId = senderUserId;
        m.sentTime = System.currentTimeMillis();
        m.receivedTime = m.sentTime;
        Message stored;
        synchronized (LOCK) {
            stored = store(m, true);
        }
        fireChanged();
        return stored;
    }

    /** Stores copies of the given messages as they are (direction, status, sender, times) under new ids; no unread. */
    public static List<Message> insertCopies(List<Message> messages) {
        List<Message> out = new ArrayList<>();
        synchronized (LOCK) {
            for (Message given : messages) {
                Message m = given.copy();
                if (m.objectName == null) m.objectName = Message.objectNameOf(m.content);
                if (m.messageDirection == null) m.messageDirection = Message.MessageDirection.SEND;
                if (m.sentStatus == null) m.sentStatus = Message.SentStatus.SENT;
                if (m.sentTime <= 0) m.sentTime = System.currentTimeMillis();
                if (m.receivedTime <= 0) m.receivedTime = m.sentTime;
                out.add(store(m, false));
            }
        }
        fireChanged();
        return out;
    }

    /**
     * Up to count messages of the conversation that come before message oldestMessageId (oldestMessageId <= 0:
     * from the newest), newest first. Empty (never null) for an unknown conversation or message id.
     */
    public static List<Message> history(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> out = new ArrayList<>();
        if (type == null || targetId == null || count <= 0) return out;
        synchronized (LOCK) {
            Conv c = CONVERSATIONS.get(key(type, targetId));
            if (c == null) return out;
            int end = c.messages.size();
            if (oldestMessageId > 0) {
                end = -1;
                for (int i = 0; i < c.messages.size(); i++) {
                    if (c.messages.get(i).messageId == oldestMessageId) end = i;
                }
                if (end < 0) return out;
            }
            for (int i = end - 1; i >= Math.max(0, end - count); i--) out.add(c.messages.get(i).copy());
        }
        return out;
    }

    /** One Conversation per stored conversation of the given types (all when none given), newest first. */
    public static List<Conversation> conversations(Conversation.ConversationType... types) {
        List<Conversation> out = new ArrayList<>();
        final Map<Conversation, Message> latest = new LinkedHashMap<>();
        synchronized (LOCK) {
            for (Conv c : CONVERSATIONS.values()) {
                if (c.messages.isEmpty() || !matches(c.type, types)) continue;
                Message last = c.messages.get(c.messages.size() - 1);
                Conversation conversation = new Conversation(c.type, c.targetId, last, c.unread);
                latest.put(conversation, last);
                out.add(conversation);
            }
        }
        Collections.sort(out, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return ORDER.compare(latest.get(b), latest.get(a));
            }
        });
        return out;
    }

    /** Sets the conversation's unread count to 0; true (and the change listeners run) when it was above 0. */
    public static boolean clearUnread(Conversation.ConversationType type, String targetId) {
        if (type == null || targetId == null) return false;
        synchronized (LOCK) {
            Conv c = CONVERSATIONS.get(key(type, targetId));
            if (c == null || c.unread == 0) return false;
            c.unread = 0;
        }
        fireChanged();
        return true;
    }

    /** The unread count of conversation (type, targetId); 0 when there is none. */
    public static int unreadCount(Conversation.ConversationType type, String targetId) {
        if (type == null || targetId == null) return 0;
        synchronized (LOCK) {
            Conv c = CONVERSATIONS.get(key(type, targetId));
            return c == null ? 0 : c.unread;
        }
    }

    /** Sum of the unread counts of the conversations of the given types (all when none given). */
    public static int unreadCount(Conversation.ConversationType... types) {
        int total = 0;
        synchronized (LOCK) {
            for (Conv c : CONVERSATIONS.values()) if (matches(c.type, types)) total += c.unread;
        }
        return total;
    }

    private static final Comparator<Message> ORDER = new Comparator<Message>() {
        @Override
        public int compare(Message a, Message b) {
            if (a.sentTime != b.sentTime) return a.sentTime < b.sentTime ? -1 : 1;
            return Integer.compare(a.messageId, b.messageId);
        }
    };

    private static Message draft(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message m = new Message();
        m.conversationType = type;
        m.targetId = targetId;
        m.content = content;
        m.objectName = Message.objectNameOf(content);
        return m;
    }

    /** Under LOCK: gives m the next id and, if its type is persisted, files it in order. Returns a copy. */
    private static Message store(Message m, boolean countUnread) {
        if (m.conversationType == null || m.targetId == null || m.content == null) {
            throw new IllegalArgumentException("conversation type, target id and content are required: " + m);
        }
        m.messageId = ++lastMessageId;
        if (isPersisted(m.content)) {
            String k = key(m.conversationType, m.targetId);
            Conv c = CONVERSATIONS.get(k);
            if (c == null) {
                c = new Conv(m.conversationType, m.targetId);
                CONVERSATIONS.put(k, c);
            }
            int at = c.messages.size();
            while (at > 0 && ORDER.compare(c.messages.get(at - 1), m) > 0) at--;
            c.messages.add(at, m);
            if (countUnread && isCounted(m.content)) c.unread++;
        }
        return m.copy();
    }

    private static boolean matches(Conversation.ConversationType type, Conversation.ConversationType[] types) {
        return types == null || types.length == 0 || Arrays.asList(types).contains(type);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + ":" + targetId;
    }

    private static void fireChanged() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Runnable l : LISTENERS) l.run();
            }
        });
    }
}
