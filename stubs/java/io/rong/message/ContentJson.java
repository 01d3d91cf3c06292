// Stand-in helper for RongCloud IMLib's built-in message bodies (not served by any registry): the JSON "user"/"extra" fields they share.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class ContentJson {
    private ContentJson() {
    }

    /** A JSON object with the content's "user" and "extra" (when set). */
    static JSONObject base(MessageContent content) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("user", content.getJSONUserInfo());
            json.putOpt("extra", content.getExtra());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Parses data and reads "user" and "extra" into content; an empty object for bytes that are not JSON. */
    static JSONObject read(MessageContent content, byte[] data) {
        JSONObject json;
        try {
            json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
        content.setUserInfo(content.parseJsonToUserInfo(json.optJSONObject("user")));
        if (json.has("extra")) content.setExtra(json.optString("extra"));
        return json;
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
