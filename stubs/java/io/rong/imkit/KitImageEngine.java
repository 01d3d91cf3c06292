// Stand-in for RongCloud IMKit's KitImageEngine (not served by any registry): how the kits load portraits into ImageViews.
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public interface KitImageEngine {
    void loadConversationListPortrait(Context context, String url, ImageView imageView, Conversation conversation);

    void loadConversationPortrait(Context context, String url, ImageView imageView, Message message);

    /** Used by the call kit (RongCallKit.getKitImageEngine()); defaultRes shows while loading and on failure. */
    void loadPortrait(Context context, Uri uri, int defaultRes, ImageView imageView);
}
