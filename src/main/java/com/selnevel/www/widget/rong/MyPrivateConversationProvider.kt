/*
 * Inherits all behaviour of PrivateConversationProvider unchanged, registered for "private"
 * conversations with portrait position 2.
 */
package com.selnevel.www.widget.rong

import io.rong.imkit.model.ConversationProviderTag
import io.rong.imkit.widget.provider.PrivateConversationProvider

@ConversationProviderTag(conversationType =  "private", portraitPosition = 2)
class MyPrivateConversationProvider : PrivateConversationProvider() {
}
