// Stand-in for the Huawei HiAnalytics SDK's log sink (com.huawei.a.b.c, a shrunk name): writes to
// android.util.Log. Levels are Log's: 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR.
package com.huawei.a.b;

import android.util.Log;

public class c {

    public void a(int level, String tag, String message) {
        Log.println(level, tag, message);
    }

    /** Whether messages of this level are written. */
    public boolean a(int level) {
        return level >= Log.DEBUG && level <= Log.ERROR;
    }
}
