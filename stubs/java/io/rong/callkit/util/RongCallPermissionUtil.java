// Stand-in for RongCloud CallKit's permission helper (io.rong.callkit.util), which no registry serves: only the
// overlay-permission check the app calls.
package io.rong.callkit.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class RongCallPermissionUtil {
    public static boolean checkFloatWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
