// Stand-in for the MobSDK SMS SDK (cn.smssdk), an outside verification service. getVerificationCode
// "sends" a code this class generates and records for the number (getSentCode reads it, as the
// phone's owner would). The outcome reaches the registered handlers on the main looper.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final List<EventHandler> handlers = new ArrayList<>();
    /** The last code sent to each number, keyed by country code and phone number. */
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** The stand-in has no account to check the key against. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** Sends a new 4-digit code to the number, replacing any earlier one. */
    public static synchronized void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        sentCodes.put(country + " " + phone, code);
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /** The code last sent to the number, or null. */
    public static synchronized String getSentCode(String country, String phone) {
        return sentCodes.get(country + " " + phone);
    }

    private static void dispatch(final int event, final int result, final Object data) {
        final List<EventHandler> targets = new ArrayList<>(handlers);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : targets) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
