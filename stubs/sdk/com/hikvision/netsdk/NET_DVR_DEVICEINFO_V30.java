// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk): device details filled in by a login. No login succeeds here, so it stays empty.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
}
