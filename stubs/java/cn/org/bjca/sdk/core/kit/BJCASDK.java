// Stand-in for the BJCA e-signature SDK (proprietary, no registry serves it; its certificate service can't be had).
// It keeps only the local PIN-exemption state, per device, in SharedPreferences.
package cn.org.bjca.sdk.core.kit;

import android.content.Context;
import android.content.SharedPreferences;

public class BJCASDK {
    private static final BJCASDK INSTANCE = new BJCASDK();

    public static BJCASDK getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bjca_stand_in", Context.MODE_PRIVATE);
    }

    public boolean isPinExempt(Context context) {
        return prefs(context).getLong("pinExemptUntil", 0) > System.currentTimeMillis();
    }

    /** Keeps the signing PIN for the given number of days; needs the doctor's client id. */
    public void keepPin(Context context, String clientId, int days, YWXListener listener) {
        if (clientId == null || clientId.isEmpty()) {
            listener.callback("设置失败：缺少clientId");
            return;
        }
        prefs(context).edit().putLong("pinExemptUntil", System.currentTimeMillis() + days * 86400000L).apply();
        listener.callback("设置成功，" + days + "天内签名免输密码");
    }

    /** True if an exemption was in force and is now cleared. */
    public boolean clearPin(Context context) {
        boolean had = isPinExempt(context);
        prefs(context).edit().remove("pinExemptUntil").apply();
        return had;
    }
}
