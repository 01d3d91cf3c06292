// Stand-in for RongCloud CallKit's CallKitUtils (not served by any registry): double-click guard.
package io.rong.callkit.util;

import android.os.SystemClock;

public class CallKitUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClick;

    private CallKitUtils() {
    }

    /** True when the previous call was less than 500 ms ago. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < MIN_INTERVAL_MS;
        lastClick = now;
        return fast;
    }
}
