package com.huawei.a.b;

public abstract class b_2 {
    private static c a = new c();

    public static void a(String tag, String message) {
        a.a(3, tag, message);
    }

    // formats and logs at level 4 when that level is enabled
    public static void a(String tag, String format, Object... args) {
        // The level check comes first, so the message is never formatted when it would be dropped.
        // A null format logs nothing instead of making String.format throw.
        if (a() && format != null)
            b(tag, String.format(format, args));
    }

    public static boolean a() {
        return a.a(4);
    }

    public static void b(String tag, String message) {
        a.a(4, tag, message);
    }

    // formats and logs at level 5 with a "HiAnalytics_" tag prefix when that level is enabled
    public static void b(String tag, String format, Object... args) {
        if (b() && format != null) {
            String message = String.format(format, args);
            // The prefix is added only here. Calling c directly logs the tag unchanged.
            c("HiAnalytics_" + tag, message);
        }
    }

    public static boolean b() {
        return a.a(5);
    }

    public static void c(String tag, String message) {
        a.a(5, tag, message);
    }

    public static void d(String tag, String message) {
        a.a(6, tag, message);
    }
}
