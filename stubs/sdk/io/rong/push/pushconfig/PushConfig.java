// Stand-in for the Rong Cloud push SDK (io.rong.push), in-process.
package io.rong.push.pushconfig;

/**
 * Which vendor push channels are enabled, with their keys.
 */
public class PushConfig {
    private String miAppId;
    private String miAppKey;
    private boolean enableHWPush;

    public static class Builder {
        private PushConfig config = new PushConfig();

        public Builder enableMiPush(String miAppId, String miAppKey) {
            config.miAppId = miAppId;
            config.miAppKey = miAppKey;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            config.enableHWPush = enable;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
