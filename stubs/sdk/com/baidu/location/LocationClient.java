// Stand-in for the Baidu Location SDK (com.baidu.location), whose real client needs a native library
// and Baidu's location servers. This one is a location device that reports the fix it was given
// through setLocation: start() hands that fix to the registered listeners on the main looper, and
// again every scan span while started. Without a fix it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** The device's current fix, shared by all clients like one GPS receiver. */
    private static BDLocation currentLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation;
            if (location != null) {
                // A listener may unregister itself or stop the client while being called.
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Sets the fix the device reports from now on; null means it has none. */
    public static void setLocation(BDLocation location) {
        currentLocation = location;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /** A restarted client reports again after one scan (at least a second). */
    public void restart() {
        handler.removeCallbacks(report);
        started = true;
        handler.postDelayed(report, Math.max(option.scanSpan, 1000));
    }
}
