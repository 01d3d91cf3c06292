// Stand-in for RongCloud CallLib's RongCallSession (not served by any registry): one call (id, conversation, inviter, invitees).
package io.rong.calllib;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class RongCallSession implements Parcelable {
    private final String callId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String inviterUserId;
    private final ArrayList<String> invitedUserIds;

    public RongCallSession(String callId, Conversation.ConversationType conversationType, String targetId,
                           String inviterUserId, ArrayList<String> invitedUserIds) {
        this.callId = callId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.inviterUserId = inviterUserId;
        this.invitedUserIds = invitedUserIds == null ? new ArrayList<String>() : new ArrayList<>(invitedUserIds);
    }

    /**
     * Only the inviter can be read back here; CallLib's session also has getters for the call id,
     * conversation type, target id and media type.
     */
    public String getInviterUserId() {
        return inviterUserId;
    }

    @Override
    public String toString() {
        return "RongCallSession{" + callId + ", " + conversationType + ":" + targetId + ", inviter=" + inviterUserId
                + ", invited=" + invitedUserIds + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeString(inviterUserId);
        dest.writeStringList(invitedUserIds);
    }

    public static final Creator<RongCallSession> CREATOR = new Creator<RongCallSession>() {
        @Override
        public RongCallSession createFromParcel(Parcel in) {
            String callId = in.readString();
            String type = in.readString();
            String targetId = in.readString();
            String inviter = in.readString();
            ArrayList<String> invited = in.createStringArrayList();
            return new RongCallSession(callId, type == null ? null : Conversation.ConversationType.valueOf(type),
                    targetId, inviter, invited);
        }

        @Override
        public RongCallSession[] newArray(int size) {
            return new RongCallSession[size];
        }
    };
}
