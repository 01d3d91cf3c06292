// Stand-in for RongCloud IMKit's UiMessage (not served by any registry): a message as shown in the conversation list.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UiMessage {
    /**
     * IMKit's UiMessage also carries display state.
     */
    private final Message message;

    public UiMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
