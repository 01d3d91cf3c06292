// Stand-in for RongCloud IMKit's ConversationConfig (not served by any registry): the conversation screen's message providers and options.
package io.rong.imkit.config;

import io.rong.imkit.conversation.messgelist.provider.IMessageProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConversationConfig {
    /** Whether a message's "more" action responds; kept only (the stand-in's screen has no message menu). */
    public boolean showMoreClickAction = true;

    private final List<IMessageProvider<?>> messageProviders = new CopyOnWriteArrayList<>();

    ConversationConfig() {
    }

    /** Adds a provider; the conversation list draws each message with the first provider that accepts it. */
    public void addMessageProvider(IMessageProvider<?> provider) {
        messageProviders.add(provider);
    }

    /** The providers in the order they were added (a copy). */
    public List<IMessageProvider<?>> getMessageProviders() {
        return new ArrayList<>(messageProviders);
    }
}
