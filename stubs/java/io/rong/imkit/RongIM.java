// Stand-in for RongCloud IMKit's RongIM (not served by any registry): connect (token -> user id, no server), sending into the local store, unread observers.
package io.rong.imkit;

import android.app.Application;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalMessageStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/** Callbacks into app code run on the main thread (at once when the call is made on it). */
public class RongIM {
    /**
     * The backend stand-in issues ryToken = TOKEN_PREFIX + ryUserId (stubs/server Store), so connect reports the
     * rest of the token as the user id.
     */
    private static final String TOKEN_PREFIX = "rytoken:";
    private static final RongIM INSTANCE = new RongIM();

    private volatile boolean attachUserInfo;

    private RongIM() {
    }

    private static Application initialised;

    /**
     * There is no server and push is not available. A new Application is a new process: the listeners,
     * observers and interceptor the previous one registered are dropped (the message store, a database, stays).
     */
    public static synchronized void init(Application application, String appKey, boolean enablePush) {
        // appKey and enablePush are ignored here, unlike IMKit, where the app key identifies the
        // app to the RongCloud service when the SDK initialises.
        if (initialised != null && initialised != application) IMCenter.getInstance().forgetRegistrations();
        initialised = application;
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * A token "rytoken:<userId>" with a non-empty userId connects: onDatabaseOpened(DATABASE_OPEN_SUCCESS), then
     * onSuccess(userId), then every unread observer gets its total, and userId becomes the sender of messages
     * sent afterwards. Any other token (null, empty, another form): onError(RC_CONN_TOKEN_INCORRECT).
     */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        // No connection is made and the user id is read out of the token itself, unlike IMKit,
        // which sends the token to the RongCloud server and gets the user id back from it.
        final String userId = token != null && token.startsWith(TOKEN_PREFIX) ? token.substring(TOKEN_PREFIX.length()) : "";
        if (!userId.isEmpty()) LocalMessageStore.setCurrentUserId(userId);
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (userId.isEmpty()) {
                    callback.onError(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                } else {
                    callback.onDatabaseOpened(RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                    callback.onSuccess(userId);
                    IMCenter.getInstance().notifyUnreadObservers();
                }
            }
        });
    }

    /** No effect: the stand-in's conversation screen shows no new-message or unread icons. */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    /** No effect: the stand-in's conversation screen shows no new-message or unread icons. */
    public void enableUnreadMessageIcon(boolean enable) {
    }

    /** When on, a sent message's content without user info gets the current user's (from RongUserInfoManager). */
    public void setMessageAttachedUserInfo(boolean attach) {
        attachUserInfo = attach;
    }

    /** No effect: the stand-in records no voice. */
    public void setVoiceMessageType(IMCenter.VoiceMessageType type) {
    }

    /** observer gets the total unread of the given types (all when none) now and after each counted receive. */
    public void addUnReadMessageCountChangedObserver(UnReadMessageManager.IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        final IMCenter.UnreadObserver entry = new IMCenter.UnreadObserver(observer, types);
        IMCenter.getInstance().unreadObservers.add(entry);
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                entry.notifyCount();
            }
        });
    }

    /**
     * On the main thread: interceptOnSendMessage (true stops here), then the message is stored as SEND/SENT from
     * the current user (pushContent and pushData are ignored: no push), then callback.onAttached and onSuccess
     * with the stored message, then interceptOnSentMessage. Without type, target id or content:
     * onError(PARAMETER_ERROR). callback may be null.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        LocalMessageStore.runOnMain(new Runnable() {
            @Override
            public void run() {
                MessageContent content = message == null ? null : message.getContent();
                if (content == null || message.getConversationType() == null || message.getTargetId() == null
                        || message.getTargetId().isEmpty()) {
                    if (callback != null) callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
                    return;
                }
                MessageInterceptor interceptor = IMCenter.getInstance().interceptor;
                if (interceptor != null && interceptor.interceptOnSendMessage(message)) return;
                String userId = LocalMessageStore.getCurrentUserId();
                if (attachUserInfo && content.getUserInfo() == null && userId != null) {
                    UserInfo me = RongUserInfoManager.getInstance().getUserInfo(userId);
                    if (me != null) content.setUserInfo(me);
                }
                // The message only goes into the local store with SENT status, unlike IMKit, which
                // delivers it through the RongCloud server before reporting success.
                Message sent = LocalMessageStore.insertOutgoing(message.getConversationType(), message.getTargetId(),
                        Message.SentStatus.SENT, content, 0);
                if (callback != null) {
                    callback.onAttached(sent);
                    callback.onSuccess(sent);
                }
                interceptor = IMCenter.getInstance().interceptor;
                if (interceptor != null) interceptor.interceptOnSentMessage(sent);
            }
        });
    }
}
