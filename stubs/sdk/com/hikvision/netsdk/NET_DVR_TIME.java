// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk): a date and time on the device.
package com.hikvision.netsdk;

import java.util.Locale;

public class NET_DVR_TIME {

    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;

    public String ToString() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond);
    }
}
