// Stand-in for RongCloud CallLib's RongCallClient (not served by any registry): keeps the video configuration; there is no media engine here.
package io.rong.calllib;

import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();

    private volatile RCRTCVideoStreamConfig videoConfig;

    private RongCallClient() {
    }

    /** Never null here. */
    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public void setVideoConfig(RCRTCVideoStreamConfig.Builder builder) {
        videoConfig = builder.build();
    }
}
