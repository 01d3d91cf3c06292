/*
 * Defines a message type for the Rong IM library, tagged RL:AskBillMsg and flagged as counted and
 * persisted, carrying four strings plus the inherited sender user info. encode and the byte[]
 * constructor convert it to and from UTF-8 JSON, with one key per field. writeToParcel and the
 * private Parcel constructor, reached through CREATOR, move it between Android components and must
 * keep the same field order.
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

@MessageTag(value = "RL:AskBillMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomizeInquiryMessage extends MessageContent {
    // 咨询Id
    private String mobileVisitAnswerId;
    /**
     * Travels under the JSON key tip and in the parcel slot right after mobileVisitAnswerId.
     */
    private String tip;
    // 标题
    private String title;
    // 详情链接
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMobileVisitAnswerId() {
        return mobileVisitAnswerId;
    }

    public void setMobileVisitAnswerId(String mobileVisitAnswerId) {
        this.mobileVisitAnswerId = mobileVisitAnswerId;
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
        JSONObject jsonObject = new JSONObject();
        try {
            // The sender is included only when getJSONUserInfo yields one. The byte[] constructor
            // restores it with parseJsonToUserInfo.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", this.getJSONUserInfo());
            }
            // put removes a key whose value is null instead of writing JSON null, so the receiver
            // leaves that field null.
            jsonObject.put("mobileVisitAnswerId", this.getMobileVisitAnswerId());
            jsonObject.put("tip", this.getTip());
            jsonObject.put("title", this.getTitle());
            jsonObject.put("url", this.getUrl());

        } catch (JSONException e) {
            e.printStackTrace();

        }

        try {
            // Same charset the byte[] constructor decodes with. The null return is reached only if
            // the UTF-8 lookup throws.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The slot order is user info, mobileVisitAnswerId, tip, title, url. The Parcel
        // constructor reads them back in that order, so both methods must change together.
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, mobileVisitAnswerId);
        ParcelUtils.writeToParcel(dest, tip);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, url);

    }

    public CustomizeInquiryMessage() {

    }

    /**
     * Missing keys leave their fields null. A payload whose user value is not a JSON object, or
     * that does not parse, is only logged, and the message keeps whatever was set before the
     * failure.
     */
    public CustomizeInquiryMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("user"))
                this.setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            if (jsonObject.has("mobileVisitAnswerId"))
                this.setMobileVisitAnswerId(jsonObject.optString("mobileVisitAnswerId"));
            if (jsonObject.has("tip"))
                this.setTip(jsonObject.optString("tip"));
            if (jsonObject.has("title"))
                this.setTitle(jsonObject.optString("title"));
            if (jsonObject.has("url"))
                this.setUrl(jsonObject.optString("url"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android rebuilds parceled instances through this factory, which calls the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CustomizeInquiryMessage> CREATOR = new Parcelable.Creator<CustomizeInquiryMessage>() {
        @Override
        public CustomizeInquiryMessage createFromParcel(Parcel source) {
            return new CustomizeInquiryMessage(source);
        }

        @Override
        public CustomizeInquiryMessage[] newArray(int size) {
            return new CustomizeInquiryMessage[size];
        }
    };

    private CustomizeInquiryMessage(Parcel in) {

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMobileVisitAnswerId(ParcelUtils.readFromParcel(in));
        setTip(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
        setUrl(ParcelUtils.readFromParcel(in));

    }


    /**
     * Assigns the four fields directly without the setters and leaves the user info unset.
     */
    public static CustomizeInquiryMessage obtain(String mobileVisitAnswerId, String tip, String title, String url) {

        CustomizeInquiryMessage model = new CustomizeInquiryMessage();
        model.mobileVisitAnswerId = mobileVisitAnswerId;
        model.tip = tip;
        model.title = title;
        model.url = url;

        return model;
    }
}
