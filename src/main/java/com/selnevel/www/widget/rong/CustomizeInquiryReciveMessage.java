/*
 * Carries an answered-inquiry card (answer id, URL, tip and title) as custom content for the
 * io.rong IM library, registered under the tag on the class. The content travels two ways. encode
 * and the byte[] constructor turn it into UTF-8 JSON for sending and back again. writeToParcel and
 * the Parcel constructor copy it between Android components. Each pair must cover the same fields,
 * and the parcel pair must also keep the same order. obtain builds an outgoing message without
 * setting user info.
 */
package com.selnevel.www.widget.rong;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RL:AnswerBillMsg", flag = 3)
public class CustomizeInquiryReciveMessage extends MessageContent {
    private String mobileVisitAnswerId;
    private String url;
    private String tip;
    private String title;

    public String getMobileVisitAnswerId() {
        return mobileVisitAnswerId;
    }

    public void setMobileVisitAnswerId(String mobileVisitAnswerId) {
        this.mobileVisitAnswerId = mobileVisitAnswerId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            jsonObj.put("mobileVisitAnswerId", getMobileVisitAnswerId());
            jsonObj.put("url", getUrl());
            jsonObj.put("tip", getTip());
            jsonObj.put("title", getTitle());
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

    public CustomizeInquiryReciveMessage() {}
    /**
     * Each field is set only when its key exists, so absent keys leave it null. For example,
     * {"title":"A"} yields title "A" and the other three fields null.
     */
    public CustomizeInquiryReciveMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mobileVisitAnswerId")) {
                setMobileVisitAnswerId(jsonObj.optString("mobileVisitAnswerId"));
            }
            if (jsonObj.has("url")) {
                setUrl(jsonObj.optString("url"));
            }
            if (jsonObj.has("tip")) {
                setTip(jsonObj.optString("tip"));
            }
            if (jsonObj.has("title")) {
                setTitle(jsonObj.optString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android uses this to rebuild the message from a Parcel through the private constructor.
     */
    public static final Creator<CustomizeInquiryReciveMessage> CREATOR = new Creator<CustomizeInquiryReciveMessage>() {

        @Override
        public CustomizeInquiryReciveMessage createFromParcel(Parcel source) {
            return new CustomizeInquiryReciveMessage(source);
        }

        @Override
        public CustomizeInquiryReciveMessage[] newArray(int size) {
            return new CustomizeInquiryReciveMessage[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: user info, id, URL, tip, title. A change on
     * one side must be mirrored on the other, or values land in the wrong fields.
     */
    private CustomizeInquiryReciveMessage(Parcel in) {
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMobileVisitAnswerId(ParcelUtils.readFromParcel(in));
        setUrl(ParcelUtils.readFromParcel(in));
        setTip(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, mobileVisitAnswerId);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, tip);
        ParcelUtils.writeToParcel(dest, title);
    }

    /**
     * Assigns the fields directly and leaves user info unset.
     */
    public static CustomizeInquiryReciveMessage obtain(String mobileVisitAnswerId, String url, String tip, String title) {
        CustomizeInquiryReciveMessage inquiryReciveMessage = new CustomizeInquiryReciveMessage();
        inquiryReciveMessage.mobileVisitAnswerId = mobileVisitAnswerId;
        inquiryReciveMessage.url = url;
        inquiryReciveMessage.tip =tip;
        inquiryReciveMessage.title =title;
        return inquiryReciveMessage;
    }
}
