/*
 * Describes one camera video entry: its ids, description, position, school, title, and the
 * playback URL, user name, password and server.
 */
package com.valrinia.intelligenceschool.entity;

public class VideoData {

    public String cameraId;
    public String id;
    public String description;
    public String position;
    public String schoolId;
    public String playUserName;
    public String playUrl;
    public String playPassword;
    public String serverId;
    public String title;

}
