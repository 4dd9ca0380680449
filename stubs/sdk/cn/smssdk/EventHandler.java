// Stand-in for the MobSDK SMS SDK (cn.smssdk): receives the outcome of each SMS request.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
