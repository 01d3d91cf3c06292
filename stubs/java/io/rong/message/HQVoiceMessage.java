// Stand-in for RongCloud IMLib's HQVoiceMessage (not served by any registry): a voice message body; the stand-in records no audio, so it is only received or decoded.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

@MessageTag(value = "RC:HQVCMsg", flag = MessageTag.ISCOUNTED)
public class HQVoiceMessage extends MessageContent {
    /**
     * Only a duration is kept, with no getter; the library's HQVoiceMessage also holds the audio's
     * local and remote URIs and offers obtain(Uri, int) and getDuration().
     */
    private int duration;

    private HQVoiceMessage() {
    }

    public HQVoiceMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        duration = json.optInt("duration");
    }

    @Override
    public byte[] encode() {
        JSONObject json = ContentJson.base(this);
        ContentJson.put(json, "duration", duration);
        return ContentJson.bytes(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<HQVoiceMessage> CREATOR = new Creator<HQVoiceMessage>() {
        @Override
        public HQVoiceMessage createFromParcel(Parcel in) {
            HQVoiceMessage m = new HQVoiceMessage();
            m.duration = in.readInt();
            m.setExtra(ParcelUtils.readFromParcel(in));
            m.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
            return m;
        }

        @Override
        public HQVoiceMessage[] newArray(int size) {
            return new HQVoiceMessage[size];
        }
    };
}
