/*
 * Defines a custom Rong message content that carries a title plus optional sender user info, and
 * has two paired ways to convert it. encode and the byte[] constructor turn it into and out of
 * UTF-8 JSON for sending. writeToParcel, the Parcel constructor and CREATOR handle Android
 * parceling, and these must read and write the fields in the same order: user info first, then
 * title.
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
 * The tag value is the type name both ends must share for incoming data to be mapped to this
 * class.
 */
@MessageTag(flag = 3, value = "RL:VisitTaskTxtMsg")
public class VisitTaskTxtMessage extends MessageContent  {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            // The user key is written only when user info exists, and the decoding constructor
            // reads it only when the key is present.
            if(this.getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
            // In Android's org.json, putting a null title removes the key, so a null title is left
            // out and stays null after decoding.
            jsonObject.put("title", getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if the UTF-8 conversion throws, so callers get null instead of bytes.
        return null;
    }

    public VisitTaskTxtMessage() {
    }

    /**
     * If the bytes are not valid JSON, the exception is caught and the object keeps a null title
     * and no user info.
     */
    public VisitTaskTxtMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if(jsonObject.has("user")){
                this.setUserInfo(this.parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
            if(jsonObject.has("title")){
                this.setTitle(jsonObject.optString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone would mix up the
     * fields.
     */
    private VisitTaskTxtMessage(Parcel in) {

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));

        setTitle(ParcelUtils.readFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeToParcel(dest, this.getUserInfo());

        ParcelUtils.writeToParcel(dest,title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild the message from a Parcel and to allocate arrays.
     */
    public static final Parcelable.Creator<VisitTaskTxtMessage> CREATOR = new Parcelable.Creator<VisitTaskTxtMessage>() {
        @Override
        public VisitTaskTxtMessage createFromParcel(Parcel source) {
            return new VisitTaskTxtMessage(source);
        }

        @Override
        public VisitTaskTxtMessage[] newArray(int size) {
            return new VisitTaskTxtMessage[size];
        }
    };
}
