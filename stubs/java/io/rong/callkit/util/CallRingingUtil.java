// Stand-in for RongCloud CallKit's CallRingingUtil (not served by any registry): plays the device's default ringtone (Incoming) or notification sound (Outgoing) until stopped.
package io.rong.callkit.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class CallRingingUtil {
    private static final CallRingingUtil INSTANCE = new CallRingingUtil();

    private Ringtone ringtone;

    private CallRingingUtil() {
    }

    public static CallRingingUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void startRinging(Context context, RingingMode mode) {
        stopRinging();
        int type = mode == RingingMode.Incoming ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION;
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), RingtoneManager.getDefaultUri(type));
        if (ringtone != null) ringtone.play();
    }

    public synchronized void stopRinging() {
        if (ringtone != null) ringtone.stop();
        ringtone = null;
    }
}
