// Stand-in for the Hikvision device network SDK (com.hikvision.netsdk): what to preview.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {

    public int lChannel;
    public int lLinkMode;
    public String sMultiCastIP;
}
