/*
 * Defines a Rong IM message content that carries an order-related notification as ten string
 * fields plus the optional sender UserInfo. The same data travels two ways: encode() turns it into
 * UTF-8 JSON for sending and the byte[] constructor rebuilds it on receipt, while writeToParcel
 * and the Parcel constructor, reached through CREATOR, copy it between Android components. The two
 * obtain factories build outgoing instances. The parcel write and read must list fields in the
 * same order.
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
 * Registers the wire name the SDK uses to match incoming payloads to this class; the flags make
 * such messages stored locally and counted as unread.
 */
@MessageTag(value = "RL:GroupNotificationMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class CustomizeNotificationMessage extends MessageContent {
    private String orderId;
    private String name;
    private String sex;
    private String age;
    private String selfIntroduce;
    private String detail;
    private String checkDetail;
    private String extra;
    private String msgType;
    private String pics;

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSelfIntroduce() {
        return selfIntroduce;
    }

    public void setSelfIntroduce(String selfIntroduce) {
        this.selfIntroduce = selfIntroduce;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCheckDetail() {
        return checkDetail;
    }

    public void setCheckDetail(String checkDetail) {
        this.checkDetail = checkDetail;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    /**
     * Builds a JSON object from the fields and returns its UTF-8 bytes. Android's JSONObject.put
     * drops a key whose value is null, so unset fields are simply absent; for example, a message
     * made by the eight-argument obtain has no msgType or pics key. A JSONException is only
     * printed, and the keys already added are still sent.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The user key is written only when sender info is attached, which matches the has
            // check on decode.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            jsonObj.put("orderId", getOrderId());
            jsonObj.put("name", getName());
            jsonObj.put("sex", getSex());
            jsonObj.put("age", getAge());
            jsonObj.put("selfIntroduce", getSelfIntroduce());
            jsonObj.put("detail", getDetail());
            jsonObj.put("checkDetail", getCheckDetail());
            jsonObj.put("extra", getExtra());
            jsonObj.put("msgType", getMsgType());
            jsonObj.put("pics", getPics());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Every Java platform must support UTF-8, so the catch and the null return below are
            // not expected to run in practice.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public CustomizeNotificationMessage() {}

    /**
     * Decodes a payload produced by encode(). Each field is set only if its key is present, so a
     * missing key leaves the field null rather than an empty string. Malformed JSON is caught and
     * printed, which leaves the fields parsed before the error set and the rest null.
     */
    public CustomizeNotificationMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getJSONObject throws if user is present but is not an object, and parsing stops here
            // with every later field unset.
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
            if (jsonObject.has("orderId")) {
                setOrderId(jsonObject.optString("orderId"));
            }
            if (jsonObject.has("name")) {
                setName(jsonObject.optString("name"));
            }
            if (jsonObject.has("sex")) {
                setSex(jsonObject.optString("sex"));
            }
            if (jsonObject.has("age")) {
                setAge(jsonObject.optString("age"));
            }
            if (jsonObject.has("selfIntroduce")) {
                setSelfIntroduce(jsonObject.optString("selfIntroduce"));
            }
            if (jsonObject.has("detail")) {
                setDetail(jsonObject.optString("detail"));
            }
            if (jsonObject.has("checkDetail")) {
                setCheckDetail(jsonObject.optString("checkDetail"));
            }
            if (jsonObject.has("extra")) {
                setExtra(jsonObject.optString("extra"));
            }
            if (jsonObject.has("msgType")) {
                setMsgType(jsonObject.optString("msgType"));
            }
            if (jsonObject.has("pics")) {
                setPics(jsonObject.optString("pics"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads in exactly the order writeToParcel writes: sender info first, then orderId through
     * pics. Reordering either side without the other would shift every later value into the wrong
     * property.
     */
    private CustomizeNotificationMessage(Parcel in) {
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setOrderId(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setSex(ParcelUtils.readFromParcel(in));
        setAge(ParcelUtils.readFromParcel(in));
        setSelfIntroduce(ParcelUtils.readFromParcel(in));
        setDetail(ParcelUtils.readFromParcel(in));
        setCheckDetail(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setMsgType(ParcelUtils.readFromParcel(in));
        setPics(ParcelUtils.readFromParcel(in));
    }


    /**
     * Builds an outgoing message; msgType and pics stay null, so encode() omits both keys.
     */
    public static CustomizeNotificationMessage obtain(String orderId, String name, String sex, String age, String selfIntroduce, String detail, String checkDetail, String extra) {
        CustomizeNotificationMessage model = new CustomizeNotificationMessage();
        model.orderId = orderId;
        model.name = name;
        model.sex = sex;
        model.age = age;
        model.selfIntroduce = selfIntroduce;
        model.detail = detail;
        model.checkDetail = checkDetail;
        model.extra = extra;
        return model;
    }

    /**
     * Same as the other factory, but also sets msgType; pics still stays null and can only be
     * filled through setPics.
     */
    public static CustomizeNotificationMessage obtain(String orderId, String name, String sex, String age, String selfIntroduce, String detail, String checkDetail, String extra, String msgType) {
        CustomizeNotificationMessage model = new CustomizeNotificationMessage();
        model.orderId = orderId;
        model.name = name;
        model.sex = sex;
        model.age = age;
        model.selfIntroduce = selfIntroduce;
        model.detail = detail;
        model.checkDetail = checkDetail;
        model.extra = extra;
        model.msgType = msgType;
        return model;
    }

    /**
     * The layout written here is the contract with the Parcel constructor; flags is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, orderId);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, sex);
        ParcelUtils.writeToParcel(dest, age);
        ParcelUtils.writeToParcel(dest, selfIntroduce);
        ParcelUtils.writeToParcel(dest, detail);
        ParcelUtils.writeToParcel(dest, checkDetail);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, msgType);
        ParcelUtils.writeToParcel(dest, pics);
    }

    /**
     * Android uses this static field to rebuild instances from a Parcel, and it delegates to the
     * private constructor.
     */
    public static final Parcelable.Creator<CustomizeNotificationMessage> CREATOR = new Creator<CustomizeNotificationMessage>() {
        @Override
        public CustomizeNotificationMessage createFromParcel(Parcel source) {
            return new CustomizeNotificationMessage(source);
        }

        @Override
        public CustomizeNotificationMessage[] newArray(int size) {
            return new CustomizeNotificationMessage[size];
        }
    };

    /**
     * Returns zero, declaring that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
