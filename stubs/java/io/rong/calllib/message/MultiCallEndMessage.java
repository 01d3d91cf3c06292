// Stand-in for RongCloud CallLib's MultiCallEndMessage (not served by any registry): the notice a group call leaves in its conversation when it ends (no fields of its own here).
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Carries only the inherited user and extra fields: the byte constructor reads optional "user" and
 * "extra" from UTF-8 JSON, encode writes them back, and writeToParcel writes extra then user, the
 * order CREATOR reads them.
 */
@MessageTag(value = "RC:VCMultiCallEnd", flag = MessageTag.ISPERSISTED)
public class MultiCallEndMessage extends MessageContent {
    public MultiCallEndMessage() {
    }

    public MultiCallEndMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
            if (json.has("extra")) setExtra(json.optString("extra"));
        } catch (JSONException e) {
            // not JSON: an empty body
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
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
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<MultiCallEndMessage> CREATOR = new Creator<MultiCallEndMessage>() {
        @Override
        public MultiCallEndMessage createFromParcel(Parcel in) {
            MultiCallEndMessage m = new MultiCallEndMessage();
            m.setExtra(ParcelUtils.readFromParcel(in));
            m.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
            return m;
        }

        @Override
        public MultiCallEndMessage[] newArray(int size) {
            return new MultiCallEndMessage[size];
        }
    };
}
