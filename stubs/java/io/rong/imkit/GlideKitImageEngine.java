// Stand-in for RongCloud IMKit's GlideKitImageEngine (not served by any registry): the default KitImageEngine, loading with Glide.
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Loads every portrait into its ImageView with Glide; only loadPortrait adds placeholder and error
 * images.
 */
public class GlideKitImageEngine implements KitImageEngine {
    @Override
    public void loadConversationListPortrait(Context context, String url, ImageView imageView, Conversation conversation) {
        Glide.with(imageView).load(url).into(imageView);
    }

    @Override
    public void loadConversationPortrait(Context context, String url, ImageView imageView, Message message) {
        Glide.with(imageView).load(url).into(imageView);
    }

    @Override
    public void loadPortrait(Context context, Uri uri, int defaultRes, ImageView imageView) {
        Glide.with(imageView).load(uri).placeholder(defaultRes).error(defaultRes).into(imageView);
    }
}
