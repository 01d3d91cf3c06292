/*
 * Callback contract for call-connected, call-disconnected and outgoing-call events, passing the
 * session together with the local video view or the disconnect reason.
 */
package io.rong.callkit;

import android.view.SurfaceView;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

public interface MIRongCallListener {
    void onCallConnected(RongCallSession callSession, SurfaceView localVideo);
    void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason);
    void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo);
}
