// Stand-in for RongCloud IMLib's Message (not served by any registry): one stored message of a conversation (content plus id, direction, status, times).
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

public class Message {
    /**
     * The SDK's SentStatus has more states than these four, among them READ.
     */
    public enum SentStatus { SENDING, FAILED, SENT, RECEIVED }

    public enum MessageDirection { SEND, RECEIVE }

    Conversation.ConversationType conversationType;
    String targetId;
    int messageId;
    MessageDirection messageDirection;
    String senderUserId;
    SentStatus sentStatus;
    long sentTime;
    long receivedTime;
    long readTime;
    String objectName;
    MessageContent content;

    Message() {
    }

    /** A message not yet stored (id 0), to be sent with RongIM.sendMessage. */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message m = new Message();
        m.targetId = targetId;
        m.conversationType = type;
        m.content = content;
        m.messageDirection = MessageDirection.SEND;
        m.sentStatus = SentStatus.SENDING;
        m.objectName = objectNameOf(content);
        return m;
    }

    /** The @MessageTag value of the content's class, or null. */
    static String objectNameOf(MessageContent content) {
        if (content == null) return null;
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    Message copy() {
        Message m = new Message();
        m.conversationType = conversationType;
        m.targetId = targetId;
        m.messageId = messageId;
        m.messageDirection = messageDirection;
        m.senderUserId = senderUserId;
        m.sentStatus = sentStatus;
        m.sentTime = sentTime;
        m.receivedTime = receivedTime;
        m.readTime = readTime;
        m.objectName = objectName;
        m.content = content;
        return m;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /**
     * Only the conversation type and target id can be set here; the SDK's Message also has setters
     * for its other fields, such as sent status and content.
     */
    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /** Positive once stored; ids increase in storing order. */
    public int getMessageId() {
        return messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    /** Always 0 here: read receipts do not exist in the stand-in. */
    public long getReadTime() {
        return readTime;
    }

    public String getObjectName() {
        return objectName != null ? objectName : objectNameOf(content);
    }

    public MessageContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Message{id=" + messageId + ", " + conversationType + ":" + targetId + ", " + messageDirection
                + ", " + sentStatus + ", objectName=" + getObjectName() + ", sentTime=" + sentTime + "}";
    }
}
