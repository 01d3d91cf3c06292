// Stand-in for RongCloud IMLib's MessageContent (not served by any registry): base of every message body, with the sender's user info and an extra string.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subclass carries a {@link io.rong.imlib.MessageTag}, encodes itself with {@link #encode()} and is decoded
 * through its public (byte[]) constructor.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private String extra;

    public abstract byte[] encode();

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The user info as {"id","name","portrait"}; null when there is none (or it has no id). */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) return null;
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            json.putOpt("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) json.put("portrait", userInfo.getPortraitUri().toString());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /** Reverse of {@link #getJSONUserInfo()}; null for null or a JSON object without an id. */
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null) return null;
        String id = json.optString("id", null);
        if (id == null || id.isEmpty()) return null;
        String portrait = json.optString("portrait", null);
        return new UserInfo(id, json.optString("name", null),
                portrait == null || portrait.isEmpty() ? null : Uri.parse(portrait));
    }
}
