// Stand-in for RongCloud RTC's RCRTCVideoStreamConfig (not served by any registry): video stream settings (resolution, frame rate, bit rates in kbps); no media here.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RCRTCVideoStreamConfig {
    private final RCRTCParamsType.RCRTCVideoResolution resolution;
    private final RCRTCParamsType.RCRTCVideoFps fps;
    private final int maxRate;
    private final int minRate;

    private RCRTCVideoStreamConfig(Builder b) {
        resolution = b.resolution;
        fps = b.fps;
        maxRate = b.maxRate;
        minRate = b.minRate;
    }

    @Override
    public String toString() {
        return "RCRTCVideoStreamConfig{" + resolution + ", " + fps + ", " + minRate + "-" + maxRate + " kbps}";
    }

    public static class Builder {
        private RCRTCParamsType.RCRTCVideoResolution resolution;
        private RCRTCParamsType.RCRTCVideoFps fps;
        private int maxRate;
        private int minRate;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setVideoResolution(RCRTCParamsType.RCRTCVideoResolution resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder setVideoFps(RCRTCParamsType.RCRTCVideoFps fps) {
            this.fps = fps;
            return this;
        }

        public Builder setMaxRate(int kbps) {
            maxRate = kbps;
            return this;
        }

        public Builder setMinRate(int kbps) {
            minRate = kbps;
            return this;
        }

        public RCRTCVideoStreamConfig build() {
            return new RCRTCVideoStreamConfig(this);
        }
    }
}
