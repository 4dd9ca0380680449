/*
 * Write-only record of one camera's id, channel number, name and address, filled through setters
 * and kept in LoginConfig's camera list.
 */
package com.c.vmsnet;

public class CameraInfo {

    private String cameraId;

    private int channelNo;

    private String name;

    private String address;


    public void setName(String name) {
        this.name = name;
    }

    public void setChannelNo(int no) {
        this.channelNo = no;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

}
