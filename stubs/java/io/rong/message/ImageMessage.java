// Stand-in for RongCloud IMLib's ImageMessage (not served by any registry): a picture message body referring to the picture by URI: a local one (sent from here; nothing is uploaded) or a remote one (from the patient side).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private Uri localUri;
    private Uri remoteUri;

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        String uri = json.optString("localUri", null);
        localUri = uri == null ? null : Uri.parse(uri);
        String remote = json.optString("remoteUri", null);
        remoteUri = remote == null ? null : Uri.parse(remote);
    }

    /**
     * Takes only a local URI; the library's obtain takes a thumbnail URI and a local URI, and this
     * stub keeps no thumbnail at all.
     */
    public static ImageMessage obtain(Uri localUri) {
        ImageMessage m = new ImageMessage();
        m.localUri = localUri;
        return m;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    @Override
    public byte[] encode() {
        JSONObject json = ContentJson.base(this);
        ContentJson.put(json, "localUri", localUri == null ? null : localUri.toString());
        ContentJson.put(json, "remoteUri", remoteUri == null ? null : remoteUri.toString());
        return ContentJson.bytes(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, localUri == null ? null : localUri.toString());
        ParcelUtils.writeToParcel(dest, remoteUri == null ? null : remoteUri.toString());
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            ImageMessage m = new ImageMessage();
            String uri = ParcelUtils.readFromParcel(in);
            m.localUri = uri == null ? null : Uri.parse(uri);
            String remote = ParcelUtils.readFromParcel(in);
            m.remoteUri = remote == null ? null : Uri.parse(remote);
            m.setExtra(ParcelUtils.readFromParcel(in));
            m.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
            return m;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
