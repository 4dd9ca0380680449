// Stand-in for the Hikvision MCR SDK (com.hik.mcrsdk), whose real init loads native libraries. The
// stand-in has none to load and writes no native log.
package com.hik.mcrsdk;

public class MCRSDK {

    public static void init() {
    }

    public static void setPrint(int level, String logPath) {
    }
}
