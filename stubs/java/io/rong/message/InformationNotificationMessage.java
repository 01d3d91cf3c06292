// Stand-in for RongCloud IMLib's InformationNotificationMessage (not served by any registry): a grey notice line in a conversation, with an extra code.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

/**
 * Holds one notice string. encode writes it as JSON with the shared user and extra fields, and the
 * byte[] constructor reads it back. The parcel carries the message, the raw extra (null stays null
 * there) and the user info, in that order.
 */
@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
    private String message;

    private InformationNotificationMessage() {
    }

    public InformationNotificationMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        message = json.optString("message", null);
    }

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage m = new InformationNotificationMessage();
        m.message = message;
        return m;
    }

    public String getMessage() {
        return message;
    }

    /** "" (never null) when no extra was set. */
    @Override
    public String getExtra() {
        String extra = super.getExtra();
        return extra == null ? "" : extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = ContentJson.base(this);
        ContentJson.put(json, "message", message);
        return ContentJson.bytes(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, message);
        ParcelUtils.writeToParcel(dest, super.getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<InformationNotificationMessage> CREATOR = new Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel in) {
            InformationNotificationMessage m = new InformationNotificationMessage();
            m.message = ParcelUtils.readFromParcel(in);
            m.setExtra(ParcelUtils.readFromParcel(in));
            m.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
            return m;
        }

        @Override
        public InformationNotificationMessage[] newArray(int size) {
            return new InformationNotificationMessage[size];
        }
    };
}
