// Stand-in for RongCloud CallKit's BaseCallActivity (not served by any registry): base of call screens with the call-state callbacks.
package io.rong.callkit;

import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

public class BaseCallActivity extends AppCompatActivity {
    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
    }

    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
    }

    /** Closes the screen. */
    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        finish();
    }
}
