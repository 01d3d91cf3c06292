// Stand-in for RongCloud IMKit's MessageItemProviderConfig (not served by any registry): how a message provider's items are framed.
package io.rong.imkit.conversation.messgelist.provider;

public class MessageItemProviderConfig {
    /** Draw a bubble background behind the provider's content view. */
    public boolean showContentBubble = true;
}
