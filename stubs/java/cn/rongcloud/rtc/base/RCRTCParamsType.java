// Stand-in for RongCloud RTC's RCRTCParamsType (not served by any registry): the video parameter constants the app sets.
package cn.rongcloud.rtc.base;

public class RCRTCParamsType {
    private RCRTCParamsType() {
    }

    public enum RCRTCVideoResolution { RESOLUTION_1080_1920 }

    public enum RCRTCVideoFps { Fps_30 }
}
