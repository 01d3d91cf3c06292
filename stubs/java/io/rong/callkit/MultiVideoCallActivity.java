// Stand-in for RongCloud CallKit's MultiVideoCallActivity (not served by any registry): an outgoing group-call screen without media; the invitees answer at once.
package io.rong.callkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.calllib.message.MultiCallEndMessage;
import io.rong.imkit.IMCenter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalMessageStore;
import io.rong.imlib.model.Message;

import java.util.UUID;

/**
 * On create: a session (inviter = the connected user) and MIRongCallListener.onCallOutgoing(session, the local
 * preview SurfaceView); then, posted to the main thread, the invitees answer: onCallConnected(session, the same view)
 * and the status reads "通话中". "挂断" or back ends it: a MultiCallEndMessage is inserted into the conversation and
 * onCallDisconnected(session, CANCEL) is called. The listener is static: the last one set gets the calls.
 */
public class MultiVideoCallActivity extends Activity {
    private static volatile MIRongCallListener miRongCallListener;

    private RongCallSession session;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public static void setMiRongCallListener(MIRongCallListener listener) {
        miRongCallListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String type = intent.getStringExtra(RongCallKit.EXTRA_CONVERSATION_TYPE);
        conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
        targetId = intent.getStringExtra(RongCallKit.EXTRA_TARGET_ID);
        final boolean video = !RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO.name()
                .equals(intent.getStringExtra(RongCallKit.EXTRA_MEDIA_TYPE));
        session = new RongCallSession(UUID.randomUUID().toString(), conversationType, targetId,
                LocalMessageStore.getCurrentUserId(), intent.getStringArrayListExtra(RongCallKit.EXTRA_INVITED_USERS));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        final TextView status = new TextView(this);
        status.setText((video ? "视频通话" : "语音通话") + "：正在等待对方接听…");
        layout.addView(status);
        final SurfaceView localVideo = new SurfaceView(this);
        layout.addView(localVideo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(hangUp);
        setContentView(layout);

        MIRongCallListener listener = miRongCallListener;
        if (listener != null) listener.onCallOutgoing(session, localVideo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                status.setText((video ? "视频通话" : "语音通话") + "：通话中");
                MIRongCallListener answered = miRongCallListener;
                if (answered != null) answered.onCallConnected(session, localVideo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            if (conversationType != null && targetId != null) {
                IMCenter.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENT,
                        new MultiCallEndMessage(), null);
            }
            MIRongCallListener listener = miRongCallListener;
            if (listener != null) listener.onCallDisconnected(session, RongCallCommon.CallDisconnectedReason.CANCEL);
        }
        super.onDestroy();
    }
}
