// Stand-in for RongCloud IMLib's Conversation (not served by any registry): a snapshot of one stored conversation (latest message, times, unread count).
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        /**
         * Only three of the SDK's conversation types exist here; IMLib's enum also has CHATROOM
         * and others.
         */
        PRIVATE(1, "private"), GROUP(3, "group"), SYSTEM(6, "system");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * These fields are final and have no setters here, unlike the SDK's Conversation, which has
     * setters for them.
     */
    private final ConversationType conversationType;
    private final String targetId;
    private final MessageContent latestMessage;
    private final String senderUserId;
    private final long sentTime;
    private final long receivedTime;
    private final int unreadMessageCount;

    Conversation(ConversationType conversationType, String targetId, Message latest, int unreadMessageCount) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latest.content;
        this.senderUserId = latest.senderUserId;
        this.sentTime = latest.sentTime;
        this.receivedTime = latest.receivedTime;
        this.unreadMessageCount = unreadMessageCount;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
