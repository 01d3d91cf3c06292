// Stand-in for RongCloud CallKit's RongCallKit (not served by any registry): starts the (media-less) group call screen; gives the kit's image engine.
package io.rong.callkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.KitImageEngine;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class RongCallKit {
    public enum CallMediaType { CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO }

    static final String EXTRA_CONVERSATION_TYPE = "conversationType";
    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_MEDIA_TYPE = "mediaType";
    static final String EXTRA_INVITED_USERS = "invitedUsers";

    private RongCallKit() {
    }

    /** Opens MultiVideoCallActivity for a call in (type, targetId) inviting userIds. */
    public static void startMultiCall(Context context, Conversation.ConversationType type, String targetId,
                                      CallMediaType mediaType, ArrayList<String> userIds) {
        Intent intent = new Intent(context, MultiVideoCallActivity.class);
        intent.putExtra(EXTRA_CONVERSATION_TYPE, type == null ? null : type.name());
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        intent.putExtra(EXTRA_MEDIA_TYPE, mediaType == null ? CallMediaType.CALL_MEDIA_TYPE_VIDEO.name() : mediaType.name());
        intent.putStringArrayListExtra(EXTRA_INVITED_USERS, userIds);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** IMKit's engine (RongConfigCenter.featureConfig()). */
    public static KitImageEngine getKitImageEngine() {
        return RongConfigCenter.featureConfig().getKitImageEngine();
    }
}
