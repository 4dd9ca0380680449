// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk): receives preview stream data. No stream is
// ever opened here, so nothing is ever delivered.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
