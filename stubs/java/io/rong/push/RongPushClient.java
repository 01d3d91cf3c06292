// Stand-in for RongCloud Push's RongPushClient (not served by any registry): keeps the push configuration; no push channel exists here, so nothing arrives.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static volatile PushConfig pushConfig;

    private RongPushClient() {
    }

    public static void setPushConfig(PushConfig config) {
        // The config is only stored and nothing here reads it; the library's client uses it to
        // register the enabled vendor push channels.
        pushConfig = config;
    }
}
