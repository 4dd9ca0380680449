// Stand-in for the Rong Cloud push SDK (io.rong.push), in-process: no push channel is opened.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

/**
 * Keeps the push configuration it is given.
 */
public class RongPushClient {
    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }
}
