// Stand-in for the BJCA e-signature SDK (proprietary, no registry serves it; its certificate service can't be had).
// It keeps, per device in SharedPreferences, the PIN-exemption state and one signing certificate: certDown makes it
// for a client id (no cloud: its openId is derived from the client id, as the backend stand-in's authCertificate
// derives it) with a random key, and sign computes HMAC-SHA256 signatures of the unique ids with that key.
// Callbacks report JSON {"status", "message"}; "0" is success.
package cn.org.bjca.sdk.core.kit;

import android.content.Context;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    /** The openId a certificate of this client id carries. */
    public static String openIdOf(String clientId) {
        return "openid_" + clientId;
    }

    private static String result(String status, String message, JSONArray signatures) {
        try {
            JSONObject o = new JSONObject().put("status", status).put("message", message);
            if (signatures != null) o.put("signatures", signatures);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean existsCert(Context context) {
        return prefs(context).contains("certKey");
    }

    /** The openId of the certificate on this device, or "" without one. */
    public String getOpenId(Context context) {
        return prefs(context).getString("openId", "");
    }

    /** Downloads (here: makes) the certificate of the doctor's client id. */
    public void certDown(Activity activity, String clientId, String phone, YWXListener listener) {
        if (clientId == null || clientId.isEmpty()) {
            listener.callback(result("001", "证书下载失败：缺少clientId", null));
            return;
        }
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        prefs(activity).edit().putString("clientId", clientId).putString("phone", phone == null ? "" : phone)
                .putString("openId", openIdOf(clientId)).putString("certKey", Base64.encodeToString(key, Base64.NO_WRAP)).apply();
        listener.callback(result("0", "证书下载成功", null));
    }

    private boolean certOf(Context context, String clientId) {
        return existsCert(context) && clientId != null && clientId.equals(prefs(context).getString("clientId", null));
    }

    /** Signs each unique id with the certificate's key. */
    public void sign(Activity activity, String clientId, List<String> uniqueIds, YWXListener listener) {
        if (!certOf(activity, clientId)) {
            listener.callback(result("001", "证书不存在，请先下载证书", null));
            return;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.decode(prefs(activity).getString("certKey", ""), Base64.NO_WRAP), "HmacSHA256"));
            JSONArray signatures = new JSONArray();
            for (String id : uniqueIds)
                signatures.put(Base64.encodeToString(mac.doFinal(id.getBytes("UTF-8")), Base64.NO_WRAP));
            listener.callback(result("0", "签名成功", signatures));
        } catch (Exception e) {
            listener.callback(result("002", "签名失败：" + e.getMessage(), null));
        }
    }

    /** Resets the certificate's PIN. */
    public void certResetPin(Activity activity, String clientId, YWXListener listener) {
        listener.callback(certOf(activity, clientId) ? result("0", "密码重置成功", null) : result("001", "证书不存在，请先下载证书", null));
    }
}
