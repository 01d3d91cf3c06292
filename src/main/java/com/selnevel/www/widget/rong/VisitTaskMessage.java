/*
 * Defines a Rong IM message that carries a visit task: task and template ids, a template name, an
 * icon URL, doctor and user ids, a user name and a start time, all as strings, plus optional
 * sender UserInfo. encode() and the byte[] constructor convert it to and from UTF-8 JSON.
 * writeToParcel and the Parcel constructor, used through CREATOR, copy it across Android
 * components in a fixed field order. obtain builds an outgoing instance with every field set.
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
 * Wire name that routes incoming payloads to this class; the flags mark it as stored and counted
 * as unread.
 */
@MessageTag(value = "RL:VisitTaskMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class VisitTaskMessage extends MessageContent {
    private String visitTaskId;
    private String visitTemplateName;
    private String iconUrl;
    private String doctorId;
    /**
     * The capitalized name is also the JSON key, so encode and decode both use UserId rather than
     * userId; renaming only one side would lose the value.
     */
    private String UserId;
    private String templateId;
    private String userName;
    private String startTime;

    /**
     * Serializes each field. JSONObject.put drops null values, so the decoder leaves those fields
     * null.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            jsonObj.put("visitTaskId", getVisitTaskId());
            jsonObj.put("visitTemplateName", getVisitTemplateName());
            jsonObj.put("iconUrl", getIconUrl());
            jsonObj.put("doctorId", getDoctorId());
            jsonObj.put("UserId", getUserId());
            jsonObj.put("templateId", getTemplateId());
            jsonObj.put("userName", getUserName());
            jsonObj.put("startTime", getStartTime());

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

    public VisitTaskMessage() {}

    /**
     * Decodes encode() output, copying a field only when its key exists. startTime is taken as
     * text with no parsing, so any format passes through unchanged. Malformed JSON is printed and
     * leaves the remaining fields null.
     */
    public VisitTaskMessage(byte[] data) {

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
            if (jsonObject.has("visitTaskId")) {
                setVisitTaskId(jsonObject.optString("visitTaskId"));
            }
            if (jsonObject.has("visitTemplateName")) {
                setVisitTemplateName(jsonObject.optString("visitTemplateName"));
            }
            if (jsonObject.has("iconUrl")) {
                setIconUrl(jsonObject.optString("iconUrl"));
            }
            if (jsonObject.has("doctorId")) {
                setDoctorId(jsonObject.optString("doctorId"));
            }
            if (jsonObject.has("UserId")) {
                setUserId(jsonObject.optString("UserId"));
            }
            if (jsonObject.has("templateId")) {
                setTemplateId(jsonObject.optString("templateId"));
            }
            if (jsonObject.has("userName")) {
                setUserName(jsonObject.optString("userName"));
            }
            if (jsonObject.has("startTime")) {
                setStartTime(jsonObject.optString("startTime"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Read order must match writeToParcel exactly: UserInfo, visitTaskId, visitTemplateName,
     * iconUrl, doctorId, UserId, templateId, userName, startTime.
     */
    private VisitTaskMessage(Parcel in) {
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setVisitTaskId(ParcelUtils.readFromParcel(in));
        setVisitTemplateName(ParcelUtils.readFromParcel(in));
        setIconUrl(ParcelUtils.readFromParcel(in));
        setDoctorId(ParcelUtils.readFromParcel(in));
        setUserId(ParcelUtils.readFromParcel(in));
        setTemplateId(ParcelUtils.readFromParcel(in));
        setUserName(ParcelUtils.readFromParcel(in));
        setStartTime(ParcelUtils.readFromParcel(in));
    }


    /**
     * Parameter order matches field order; sender UserInfo is left unset.
     */
    public static VisitTaskMessage obtain(String visitTaskId, String visitTemplateName, String iconUrl, String doctorId, String UserId, String templateId, String userName, String startTime) {
        VisitTaskMessage model = new VisitTaskMessage();

        model.visitTaskId = visitTaskId;
        model.visitTemplateName = visitTemplateName;
        model.iconUrl = iconUrl;
        model.doctorId = doctorId;
        model.UserId = UserId;
        model.templateId = templateId;
        model.userName = userName;
        model.startTime = startTime;
        return model;
    }

    /**
     * Writes in the order the Parcel constructor expects; flags is ignored.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, visitTaskId);
        ParcelUtils.writeToParcel(dest, visitTemplateName);
        ParcelUtils.writeToParcel(dest, iconUrl);
        ParcelUtils.writeToParcel(dest, doctorId);
        ParcelUtils.writeToParcel(dest, UserId);
        ParcelUtils.writeToParcel(dest, templateId);
        ParcelUtils.writeToParcel(dest, userName);
        ParcelUtils.writeToParcel(dest, startTime);
    }

    public static final Parcelable.Creator<VisitTaskMessage> CREATOR = new Creator<VisitTaskMessage>() {
        @Override
        public VisitTaskMessage createFromParcel(Parcel source) {
            return new VisitTaskMessage(source);
        }

        @Override
        public VisitTaskMessage[] newArray(int size) {
            return new VisitTaskMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getVisitTaskId() {
        return visitTaskId;
    }

    public void setVisitTaskId(String visitTaskId) {
        this.visitTaskId = visitTaskId;
    }

    public String getVisitTemplateName() {
        return visitTemplateName;
    }

    public void setVisitTemplateName(String visitTemplateName) {
        this.visitTemplateName = visitTemplateName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getUserId() {
        return UserId;
    }

    /**
     * Assigns the capitalized field; no this. is needed because the parameter name differs only in
     * case.
     */
    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
