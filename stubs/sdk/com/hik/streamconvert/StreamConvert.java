// Stand-in for the Hikvision stream converter (com.hik.streamconvert), whose real library is native
// and rewrites Hikvision streams into files. The stand-in has no converter, so Create fails (-1) and
// the other calls fail for want of a handle; recording through it reports failure.
package com.hik.streamconvert;

public class StreamConvert {

    private static StreamConvert instance;

    public static synchronized StreamConvert getInstance() {
        if (instance == null) {
            instance = new StreamConvert();
        }
        return instance;
    }

    public int Create(byte[] header, int headerSize, int targetType) {
        return -1;
    }

    public boolean Start(int handle, Object reserved, String outputPath) {
        return false;
    }

    public boolean Stop(int handle) {
        return false;
    }

    public boolean Release(int handle) {
        return false;
    }
}
