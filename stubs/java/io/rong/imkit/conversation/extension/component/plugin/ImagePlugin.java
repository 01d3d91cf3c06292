// Stand-in for RongCloud IMKit's ImagePlugin (not served by any registry): picks a picture with Android's picker and sends it as an ImageMessage (by URI; nothing is uploaded).
package io.rong.imkit.conversation.extension.component.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class ImagePlugin implements IPluginModule {
    private static final int REQUEST_PICK = 0x1C01;

    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_gallery);
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment fragment, RongExtension extension, int index) {
        if (fragment == null || extension == null) return;
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        // This opens the system picker with no permission check. IMKit's ImagePlugin asks for
        // storage permission and opens its own picture selector.
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        try {
            fragment.startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            // no picture picker on this device
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || conversationType == null || targetId == null) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, ImageMessage.obtain(data.getData())),
                null, null, null);
    }
}
