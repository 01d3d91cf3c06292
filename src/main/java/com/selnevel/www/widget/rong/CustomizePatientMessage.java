/*
 * Defines a Rong IM message content that shares a service package: brand, doctor and package ids,
 * a name and an introduction, along with optional sender UserInfo. encode() and the byte[]
 * constructor convert it to and from UTF-8 JSON for transport. writeToParcel and the Parcel
 * constructor, called via CREATOR, copy it across Android components.
 * CustomizePatientMessageItemProvider renders it in a conversation and reads servicePackageId,
 * doctorId and brandId when it is tapped.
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
@MessageTag(value = "RL:SentPackageMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class CustomizePatientMessage extends MessageContent {
    private String brandId;
    private String doctorId;
    private String name;
    private String servicePackageId;
    private String introduction;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServicePackageId() {
        return servicePackageId;
    }

    public void setServicePackageId(String servicePackageId) {
        this.servicePackageId = servicePackageId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }


    /**
     * Serializes the fields to JSON and then to UTF-8 bytes. JSONObject.put drops a null field, so
     * the receiver sees no key and keeps that field null.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            jsonObj.put("brandId", getBrandId());
            jsonObj.put("doctorId", getDoctorId());
            jsonObj.put("name", getName());
            jsonObj.put("introduction", getIntroduction());
            jsonObj.put("servicePackageId", getServicePackageId());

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

    public CustomizePatientMessage() {}

    /**
     * Rebuilds a message from encode() output, setting each field only when its key exists.
     * Invalid JSON is caught and printed, so the object may come out partly filled.
     */
    public CustomizePatientMessage(byte[] data) {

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
            if (jsonObject.has("brandId")) {
                setBrandId(jsonObject.optString("brandId"));
            }
            if (jsonObject.has("doctorId")) {
                setDoctorId(jsonObject.optString("doctorId"));
            }
            if (jsonObject.has("name")) {
                setName(jsonObject.optString("name"));
            }
            if (jsonObject.has("introduction")) {
                setIntroduction(jsonObject.optString("introduction"));
            }
            if (jsonObject.has("servicePackageId")) {
                setServicePackageId(jsonObject.optString("servicePackageId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Must mirror writeToParcel: UserInfo, brandId, doctorId, name, introduction,
     * servicePackageId. Any mismatch silently assigns values to the wrong fields.
     */
    private CustomizePatientMessage(Parcel in) {
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setBrandId(ParcelUtils.readFromParcel(in));
        setDoctorId(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setIntroduction(ParcelUtils.readFromParcel(in));
        setServicePackageId(ParcelUtils.readFromParcel(in));
    }


    /**
     * Argument order differs from field order: name comes first, then doctorId, then brandId, so
     * callers must pass them in that sequence. Sender UserInfo is not set here.
     */
    public static CustomizePatientMessage obtain(String name, String doctorId, String brandId, String introduction, String servicePackageId) {
        CustomizePatientMessage model = new CustomizePatientMessage();

            model.name = name;
            model.doctorId = doctorId;
            model.brandId = brandId;
            model.introduction = introduction;
            model.servicePackageId = servicePackageId;

        return model;
    }

    /**
     * The field order here is the one the Parcel constructor reads back; flags is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, brandId);
        ParcelUtils.writeToParcel(dest, doctorId);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, introduction);
        ParcelUtils.writeToParcel(dest, servicePackageId);

    }

    /**
     * Android calls this to unparcel instances, and it delegates to the private Parcel
     * constructor.
     */
    public static final Creator<CustomizePatientMessage> CREATOR = new Creator<CustomizePatientMessage>() {
        @Override
        public CustomizePatientMessage createFromParcel(Parcel source) {
            return new CustomizePatientMessage(source);
        }

        @Override
        public CustomizePatientMessage[] newArray(int size) {
            return new CustomizePatientMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
