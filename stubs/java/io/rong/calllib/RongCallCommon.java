// Stand-in for RongCloud CallLib's RongCallCommon (not served by any registry): call constants.
package io.rong.calllib;

public class RongCallCommon {
    private RongCallCommon() {
    }

    /** CANCEL: the caller hung up before anyone answered (the only end a stand-in call has). */
    public enum CallDisconnectedReason { CANCEL }
}
