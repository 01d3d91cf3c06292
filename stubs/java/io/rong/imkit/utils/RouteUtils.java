// Stand-in for RongCloud IMKit's RouteUtils (not served by any registry): the app registers its activities and the kit starts the conversation one.
package io.rong.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.rong.imlib.model.Conversation;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class RouteUtils {
    /** ConversationActivity hosts a conversation; MainActivity is the app's home screen (only recorded here). */
    public enum RongActivityType { ConversationActivity, MainActivity }

    private static final Map<RongActivityType, Class<? extends Activity>> ACTIVITIES = new EnumMap<>(RongActivityType.class);

    private RouteUtils() {
    }

    public static synchronized void registerActivity(RongActivityType type, Class<? extends Activity> activity) {
        ACTIVITIES.put(type, activity);
    }

    /**
     * Starts the registered ConversationActivity with extras "ConversationType" (type name, lower case),
     * "targetId" and everything in bundle (FLAG_ACTIVITY_NEW_TASK when context is not an Activity). Does
     * nothing (logs) for a null context or when no ConversationActivity is registered.
     */
    public static void routeToConversationActivity(Context context, Conversation.ConversationType type, String targetId,
                                                   Bundle bundle) {
        Class<? extends Activity> activity;
        synchronized (RouteUtils.class) {
            activity = ACTIVITIES.get(RongActivityType.ConversationActivity);
        }
        if (context == null || activity == null || type == null) {
            Log.w("RouteUtils", "cannot open conversation " + type + ":" + targetId
                    + (activity == null ? " (no ConversationActivity registered)" : ""));
            return;
        }
        Intent intent = new Intent(context, activity);
        intent.putExtra("ConversationType", type.getName().toLowerCase(Locale.ROOT));
        intent.putExtra("targetId", targetId);
        if (bundle != null) intent.putExtras(bundle);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
