// Stand-in for the app's own system-notice message in RongCloud IMKit's package (not in any SDK, not served by any registry): objectName "RL:NotificationMsg", JSON {"type": int, "content": string}.
package io.rong.imkit.notification;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A notice from the backend to the doctor. IMManager reacts to type 1-3 (home status), 5 (advice status),
 * 6 (repeat prescriptions), 10 (family doctor) and 7-9 (forced offline, content shown). Stored, not counted as unread.
 */
@MessageTag(value = "RL:NotificationMsg", flag = MessageTag.ISPERSISTED)
public class NotificationMessage extends MessageContent {
    private int type;
    private String content;

    private NotificationMessage() {
    }

    public NotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            type = json.optInt("type");
            content = json.optString("content", null);
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
            if (json.has("extra")) setExtra(json.optString("extra"));
        } catch (JSONException e) {
            // not JSON: type 0, no content
        }
    }

    public static NotificationMessage obtain(int type, String content) {
        NotificationMessage m = new NotificationMessage();
        m.type = type;
        m.content = content;
        return m;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.putOpt("content", content);
            json.putOpt("user", getJSONUserInfo());
            json.putOpt("extra", getExtra());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            NotificationMessage m = new NotificationMessage();
            m.type = in.readInt();
            m.content = ParcelUtils.readFromParcel(in);
            m.setExtra(ParcelUtils.readFromParcel(in));
            m.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
            return m;
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };
}
