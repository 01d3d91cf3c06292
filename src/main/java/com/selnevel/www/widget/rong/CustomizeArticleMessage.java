/*
 * Defines a message type for the Rong IM library, tagged RL:ArticleMsg and flagged as counted and
 * persisted, carrying five strings plus the inherited sender user info. encode writes them as
 * UTF-8 JSON, and the byte[] constructor reads that JSON back key by key. writeToParcel and the
 * private Parcel constructor, reached through CREATOR, carry the same fields across Android
 * parcels in one fixed order. obtain builds a filled instance for sending.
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

@MessageTag(value = "RL:ArticleMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomizeArticleMessage extends MessageContent {

    /**
     * 文章ID
     */
    private String articleId;
    /**
     * 文章的标题
     */
    private String title;
    /**
     * 缩略图
     */
    private String abstractImgUrl;
    /**
     * 文章链接
     */
    private String articleUrl;
    /**
     * 文章摘要
     */
    private String summary;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAbstractImgUrl() {
        return abstractImgUrl;
    }

    public void setAbstractImgUrl(String abstractImgUrl) {
        this.abstractImgUrl = abstractImgUrl;
    }

    @Override
    public byte[] encode() {
        // Keys match the ones the byte[] constructor checks. A null field is dropped by put, so
        // the receiver keeps that field null. A JSONException keeps the keys added so far and is
        // only logged.
        JSONObject jsonObject = new JSONObject();
        try {
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", this.getJSONUserInfo());
            }
            jsonObject.put("articleId", this.getArticleId());
            jsonObject.put("title", this.getTitle());
            jsonObject.put("articleUrl", this.getArticleUrl());
            jsonObject.put("summary", this.getSummary());
            jsonObject.put("abstractImgUrl", this.getAbstractImgUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates an instance with all five fields and the user info unset. obtain uses it before
     * assigning fields directly.
     */
    public CustomizeArticleMessage() {
    }

    /**
     * Parameter order differs from field order: articleUrl and summary come before abstractImgUrl,
     * so the thumbnail is passed last.
     */
    public static CustomizeArticleMessage obtain(String articleId, String title, String articleUrl, String summary, String abstractImgUrl) {
        CustomizeArticleMessage model = new CustomizeArticleMessage();
        model.articleId = articleId;
        model.title = title;
        model.articleUrl = articleUrl;
        model.summary = summary;
        model.abstractImgUrl = abstractImgUrl;
        return model;

    }

    /**
     * Each key is applied only if present, so a payload without summary yields a null summary. A
     * user value that is not a JSON object makes getJSONObject throw, and the catch then skips all
     * remaining fields.
     */
    public CustomizeArticleMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            if (jsonObject.has("articleId"))
                setArticleId(jsonObject.optString("articleId"));
            if (jsonObject.has("title"))
                setTitle(jsonObject.optString("title"));
            if (jsonObject.has("articleUrl"))
                setArticleUrl(jsonObject.optString("articleUrl"));
            if (jsonObject.has("summary"))
                setSummary(jsonObject.optString("summary"));
            if (jsonObject.has("abstractImgUrl"))
                setAbstractImgUrl(jsonObject.optString("abstractImgUrl"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must read in the order writeToParcel writes: user info, articleId, title, articleUrl,
     * summary, abstractImgUrl. Swapping two lines here would silently exchange their values, since
     * all of them are strings.
     */
    private CustomizeArticleMessage(Parcel in) {
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setArticleId(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
        setArticleUrl(ParcelUtils.readFromParcel(in));
        setSummary(ParcelUtils.readFromParcel(in));
        setAbstractImgUrl(ParcelUtils.readFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user info goes first and is read back as a UserInfo. The five strings follow in the
        // order the Parcel constructor expects.
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, articleId);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, articleUrl);
        ParcelUtils.writeToParcel(dest, summary);
        ParcelUtils.writeToParcel(dest, abstractImgUrl);
    }

    /**
     * Android uses this Parcelable factory to recreate messages through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CustomizeArticleMessage> CREATOR = new Parcelable.Creator<CustomizeArticleMessage>() {
        @Override
        public CustomizeArticleMessage createFromParcel(Parcel source) {
            return new CustomizeArticleMessage(source);
        }

        @Override
        public CustomizeArticleMessage[] newArray(int size) {
            return new CustomizeArticleMessage[size];
        }
    };
}
