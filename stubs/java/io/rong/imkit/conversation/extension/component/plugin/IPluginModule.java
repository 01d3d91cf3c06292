// Stand-in for RongCloud IMKit's IPluginModule (not served by any registry): one entry of the input bar's plugin panel.
package io.rong.imkit.conversation.extension.component.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.conversation.extension.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /** fragment: the conversation fragment; index: the plugin's position in the panel. */
    void onClick(Fragment fragment, RongExtension extension, int index);

    /** The result of an activity the plugin started from its fragment. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
