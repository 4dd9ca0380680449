// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk): receives preview stream data. No stream is
// ever opened here, so it is never called; the empty default keeps implementers that only
// register themselves compiling.
package com.hikvision.netsdk;

public interface RealPlayCallBack {

    default void fRealDataCallBack(int realHandle, int dataType, byte[] buffer, int bufferSize) {
    }
}
