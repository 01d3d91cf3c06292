/*
 * Carries a card of ten string fields as custom content for the io.rong IM library, under the tag
 * on the class; msgType marks which kind of card it is. encode and the byte[] constructor convert
 * the card to UTF-8 JSON for sending and back. writeToParcel and the private Parcel constructor
 * copy it across Android components. Each pair must cover the same fields, and the parcel pair
 * must also use the same order. The two obtain overloads build outgoing messages and differ only
 * in whether msgType is set.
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

@MessageTag(value = "RL:DiseaseCardMsg", flag = 3)
public class CustomizeMessage extends MessageContent {
    private String msgType;//区别消息类型
    private String orderId;
    private String name;
    private String sex;
    private String age;
    private String selfIntroduce;
    private String detail;
    private String checkDetail;
    private String extra;
    /**
     * pics is one string, and no obtain overload sets it, so only setPics, incoming JSON or a
     * parcel fills it.
     */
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

    /**
     * These overrides keep extra in this class's own field, so base-class code calling getExtra or
     * setExtra reaches this value, which is encoded and parcelled with the rest.
     */
    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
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
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public CustomizeMessage() {}

    /**
     * Mirrors encode: a key is read only when present, so a missing key leaves its field null. For
     * example, {"orderId":"7","msgType":"1"} sets just orderId and msgType.
     */
    public CustomizeMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // user is parsed first, so if its value is not a JSON object the exception skips every
            // later field, and they all stay null.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("orderId")) {
                setOrderId(jsonObj.optString("orderId"));
            }
            if (jsonObj.has("name")) {
                setName(jsonObj.optString("name"));
            }
            if (jsonObj.has("sex")) {
                setSex(jsonObj.optString("sex"));
            }
            if (jsonObj.has("age")) {
                setAge(jsonObj.optString("age"));
            }
            if (jsonObj.has("selfIntroduce")) {
                setSelfIntroduce(jsonObj.optString("selfIntroduce"));
            }
            if (jsonObj.has("detail")) {
                setDetail(jsonObj.optString("detail"));
            }
            if (jsonObj.has("checkDetail")) {
                setCheckDetail(jsonObj.optString("checkDetail"));
            }
            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }
            if (jsonObj.has("msgType")) {
                setMsgType(jsonObj.optString("msgType"));
            }
            if (jsonObj.has("pics")) {
                setPics(jsonObj.optString("pics"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android uses this to rebuild messages from a Parcel through the private constructor.
     */
    public static final Creator<CustomizeMessage> CREATOR = new Creator<CustomizeMessage>() {

        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes: user, orderId, name, sex, age, selfIntroduce,
     * detail, checkDetail, extra, msgType, pics. Adding or moving a field needs the same change on
     * both sides, or values shift into the wrong fields.
     */
    private CustomizeMessage(Parcel in) {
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

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes user info first and the strings after it, in the fixed order the Parcel constructor
     * depends on.
     */
    @Override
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
     * Leaves msgType and pics null, so encode omits both keys.
     */
    public static CustomizeMessage obtain(String orderId, String name, String sex, String age, String selfIntroduce, String detail, String checkDetail, String extra) {
        CustomizeMessage customizeMessage = new CustomizeMessage();
        customizeMessage.orderId = orderId;
        customizeMessage.name = name;
        customizeMessage.sex = sex;
        customizeMessage.age = age;
        customizeMessage.selfIntroduce = selfIntroduce;
        customizeMessage.detail = detail;
        customizeMessage.checkDetail = checkDetail;
        customizeMessage.extra = extra;
        return customizeMessage;
    }
    /**
     * Same as the eight-argument overload but also sets msgType; pics still stays null.
     */
    public static CustomizeMessage obtain(String orderId, String name, String sex, String age, String selfIntroduce, String detail, String checkDetail, String extra,String msgType) {
        CustomizeMessage customizeMessage = new CustomizeMessage();
        customizeMessage.orderId = orderId;
        customizeMessage.name = name;
        customizeMessage.sex = sex;
        customizeMessage.age = age;
        customizeMessage.selfIntroduce = selfIntroduce;
        customizeMessage.detail = detail;
        customizeMessage.checkDetail = checkDetail;
        customizeMessage.extra = extra;
        customizeMessage.msgType = msgType;
        return customizeMessage;
    }
}
