/*
 * Extends the call screen base class. For outgoing, connected and disconnected call events, it
 * first runs the inherited handling and then writes a log line through NLog.
 */
package com.selnevel.www.ui.prescription.activity;

import android.view.SurfaceView;

import com.selnevel.www.utils.NLog;

import io.rong.callkit.BaseCallActivity;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

/**
 * Description 融云 音视频 通话监听的回调类
 */
public class MyCallActivity  extends BaseCallActivity {
    @Override
    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
        // Calling super first keeps the base class behaviour for each event. Each override only
        // adds logging after it.
        super.onCallOutgoing(callSession, localVideo);
        NLog.INSTANCE.e("电话已拨出");
    }

    @Override
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        super.onCallConnected(callSession, localVideo);
        NLog.INSTANCE.e("已建立通话");
    }

    @Override
    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        super.onCallDisconnected(callSession, reason);
        NLog.INSTANCE.e("已建立通话");
    }
}
