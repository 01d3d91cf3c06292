/*
 * Defines a message type for the Rong IM library, registered under the tag RL:AdviseCardMsg and
 * flagged as counted and persisted. It carries a set of strings plus the sender user info
 * inherited from MessageContent. Outgoing instances come from obtain or from the no-argument
 * constructor plus setters. encode turns an instance into UTF-8 JSON bytes, and the byte[]
 * constructor rebuilds one from them. For moving between Android components, writeToParcel and the
 * private Parcel constructor, reached through CREATOR, write and read the same fields in the same
 * fixed order.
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

@MessageTag(value = "RL:AdviseCardMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomizeAdviseMessage extends MessageContent {
    // 姓名
    private String name;
    // 性别
    private String sex;
    // 年龄
    private String age;
    // 男,36岁
    private String detail;
    // 时间
    private String time;
    // 问诊单号
    private String inquiryOrdId;
    // 药方单号
    private String preCardOrdId;
    /**
     * Backs the overridden getExtra and setExtra, so the extra value in the JSON and the parcel is
     * read and written through this field.
     */
    private String extra;
    // 药方标题
    private String title;
    // 药方生成的图片
    private String medicinal;

    // 该方是从医生传录的
    private String fromDoctor = "1";

    /**
     * Leaves every field null except fromDoctor, whose initializer sets it to "1". Callers then
     * fill the rest through setters.
     */
    public CustomizeAdviseMessage() {

    }

    public String getFromDoctor() {
        return fromDoctor;
    }

    public void setFromDoctor(String fromDoctor) {
        this.fromDoctor = fromDoctor;
    }

    public String getPreCardOrdId() {
        return preCardOrdId;
    }

    public void setPreCardOrdId(String preCardOrdId) {
        this.preCardOrdId = preCardOrdId;
    }

    public String getInquiryOrdId() {
        return inquiryOrdId;
    }

    public void setInquiryOrdId(String inquiryOrdId) {
        this.inquiryOrdId = inquiryOrdId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMedicinal() {
        return medicinal;
    }

    public void setMedicinal(String medicinal) {
        this.medicinal = medicinal;
    }

    @Override
    public byte[] encode() {
        // The result is one flat JSON object. org.json's put drops a key whose value is null, so
        // unset fields are absent and decode back to their defaults. For example, a null title
        // stays null on the receiver.
        JSONObject jsonObject = new JSONObject();
        try {
            // The sender goes under the key user only when getJSONUserInfo yields one. The byte[]
            // constructor restores it with parseJsonToUserInfo.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", this.getJSONUserInfo());
            }
            jsonObject.put("preCardOrdId", this.getPreCardOrdId());
            jsonObject.put("name", this.getName());
            jsonObject.put("sex", this.getSex());
            jsonObject.put("age", this.getAge());
            jsonObject.put("detail", this.getDetail());
            jsonObject.put("time", this.getTime());
            jsonObject.put("inquiryOrdId", this.getInquiryOrdId());
            jsonObject.put("extra", this.getExtra());
            jsonObject.put("title", this.getTitle());
            jsonObject.put("medicinal", this.getMedicinal());
            jsonObject.put("fromDoctor", this.getFromDoctor());


        } catch (JSONException e) {
            // A JSONException stops the puts partway through, but the keys already added are still
            // encoded below.
            e.printStackTrace();

        }

        try {
            // This charset must match the one the byte[] constructor decodes with. Every Java
            // platform must support UTF-8, so the null return below is reached only if that lookup
            // throws.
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
        // This order is the parcel layout: user info, then the eleven strings from preCardOrdId to
        // fromDoctor. The Parcel constructor reads them in exactly this sequence. A field added,
        // removed or moved here must change there in the same way, or every later value shifts
        // into the wrong field, since all of them are strings.
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, preCardOrdId);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, sex);
        ParcelUtils.writeToParcel(dest, age);
        ParcelUtils.writeToParcel(dest, detail);
        ParcelUtils.writeToParcel(dest, time);
        ParcelUtils.writeToParcel(dest, inquiryOrdId);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, medicinal);
        ParcelUtils.writeToParcel(dest, fromDoctor);

    }

    /**
     * Each field is set only when its key is present, so missing keys keep the defaults: null, or
     * "1" for fromDoctor. A parse failure is only logged, leaving whatever was set before it.
     */
    public CustomizeAdviseMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // getJSONObject throws if user is not a JSON object. That jumps to the catch and skips
            // every field after it.
            if (jsonObject.has("user"))
                this.setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            // optString turns non-string values into text, so a numeric id such as 123 arrives as
            // "123".
            if (jsonObject.has("preCardOrdId"))
                this.setPreCardOrdId(jsonObject.optString("preCardOrdId"));
            if (jsonObject.has("name"))
                this.setName(jsonObject.optString("name"));
            if (jsonObject.has("sex"))
                this.setSex(jsonObject.optString("sex"));
            if (jsonObject.has("age"))
                this.setAge(jsonObject.optString("age"));
            if (jsonObject.has("detail"))
                this.setDetail(jsonObject.optString("detail"));
            if (jsonObject.has("time"))
                this.setTime(jsonObject.optString("time"));
            if (jsonObject.has("inquiryOrdId"))
                this.setInquiryOrdId(jsonObject.optString("inquiryOrdId"));
            if (jsonObject.has("extra"))
                this.setExtra(jsonObject.optString("extra"));
            if (jsonObject.has("title"))
                this.setTitle(jsonObject.optString("title"));
            if (jsonObject.has("medicinal"))
                this.setMedicinal(jsonObject.optString("medicinal"));
            if (jsonObject.has("fromDoctor"))
                this.setFromDoctor(jsonObject.optString("fromDoctor"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android rebuilds parceled instances through this factory, which calls the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CustomizeAdviseMessage> CREATOR = new Parcelable.Creator<CustomizeAdviseMessage>() {
        @Override
        public CustomizeAdviseMessage createFromParcel(Parcel source) {
            return new CustomizeAdviseMessage(source);
        }

        @Override
        public CustomizeAdviseMessage[] newArray(int size) {
            return new CustomizeAdviseMessage[size];
        }
    };

    /**
     * Reads the values back in writeToParcel's order. The user info goes through setUserInfo into
     * the inherited state.
     */
    private CustomizeAdviseMessage(Parcel in) {

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setPreCardOrdId(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setSex(ParcelUtils.readFromParcel(in));
        setAge(ParcelUtils.readFromParcel(in));
        setDetail(ParcelUtils.readFromParcel(in));
        setTime(ParcelUtils.readFromParcel(in));
        setInquiryOrdId(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
        setMedicinal(ParcelUtils.readFromParcel(in));
        setFromDoctor(ParcelUtils.readFromParcel(in));

    }


    /**
     * Fills the patient and order fields only. title, medicinal and extra stay null, so encode
     * omits those keys, and fromDoctor stays "1".
     */
    public static CustomizeAdviseMessage obtain(String name, String sex, String age, String detail, String time, String inquiryOrdId, String preCardOrdId) {

        CustomizeAdviseMessage model = new CustomizeAdviseMessage();
        model.preCardOrdId = preCardOrdId;
        model.name = name;
        model.sex = sex;
        model.age = age;
        model.detail = detail;
        model.time = time;
        model.inquiryOrdId = inquiryOrdId;

        return model;
    }

    /**
     * title and medicinal come first, then the same seven arguments in the same order as the
     * shorter overload. extra stays null and fromDoctor stays "1".
     */
    public static CustomizeAdviseMessage obtain(String title, String medicinal, String name, String sex, String age, String detail, String time, String inquiryOrdId, String preCardOrdId) {

        CustomizeAdviseMessage model = new CustomizeAdviseMessage();
        model.preCardOrdId = preCardOrdId;
        model.name = name;
        model.sex = sex;
        model.age = age;
        model.detail = detail;
        model.time = time;
        model.inquiryOrdId = inquiryOrdId;
        model.title = title;
        model.medicinal = medicinal;
        return model;
    }

}
