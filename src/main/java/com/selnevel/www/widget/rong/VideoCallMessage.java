/*
 * Defines a Rong IM message type whose only payload is the optional sender UserInfo, so the
 * arrival of the message is itself the signal. encode() yields {} when no user info is attached,
 * or else an object with just a user key. The byte[] constructor reads that key back, and the
 * Parcel path through CREATOR copies only the UserInfo.
 */
package com.selnevel.www.widget.rong;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wire name the SDK uses to route payloads here; the flags mark it as stored and counted as
 * unread.
 */
@MessageTag(value = "RL:videoInfo", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class VideoCallMessage extends MessageContent {

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public VideoCallMessage() {}

    /**
     * Parses encode() output. A missing user key leaves the user info unset, and so does invalid
     * JSON, after the exception is printed.
     */
    public VideoCallMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads back the single value that writeToParcel writes.
     */
    private VideoCallMessage(Parcel in) {
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));

    }


    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserInfo());

    }

    public static final Parcelable.Creator<VideoCallMessage> CREATOR = new Creator<VideoCallMessage>() {
        @Override
        public VideoCallMessage createFromParcel(Parcel source) {
            return new VideoCallMessage(source);
        }

        @Override
        public VideoCallMessage[] newArray(int size) {
            return new VideoCallMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
