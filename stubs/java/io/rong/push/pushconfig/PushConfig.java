// Stand-in for RongCloud Push's PushConfig (not served by any registry): which vendor push channels to use (none exists here).
package io.rong.push.pushconfig;

/**
 * Holds the push channels a Builder enabled. toString reports Mi push as on whenever an app id was
 * given, whatever the key.
 */
public class PushConfig {
    private final boolean fcm;
    private final boolean hwPush;
    private final String miAppId;
    private final String miAppKey;

    private PushConfig(Builder b) {
        fcm = b.fcm;
        hwPush = b.hwPush;
        miAppId = b.miAppId;
        miAppKey = b.miAppKey;
    }

    @Override
    public String toString() {
        return "PushConfig{fcm=" + fcm + ", hwPush=" + hwPush + ", miPush=" + (miAppId != null) + "}";
    }

    public static class Builder {
        private boolean fcm;
        private boolean hwPush;
        private String miAppId;
        private String miAppKey;

        public Builder enableFCM(boolean enable) {
            fcm = enable;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            hwPush = enable;
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            miAppId = appId;
            miAppKey = appKey;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
