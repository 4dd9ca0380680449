/*
 * Serializable holder of one camera's access details: login name, password, area and camera ids,
 * camera and school names, play URL and position, read and written only through plain getters and
 * setters.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;

public class CameraInfo_ implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible class
     * changes; changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3610397709278814438L;
    private String UserName;
    private String PassWord;
    private String Area_id;
    private String Camera_id;
    private String Camera_name;
    private String School_name;
    private String playUrl;
    private String position;

    public CameraInfo_() {
    }

    /**
     * Sets only five fields; Area_id, Camera_name and School_name stay null until their setters
     * are called.
     */
    public CameraInfo_(String userName,String password,String camera_id,String playURL,String position) {
        this.UserName = userName;
        this.PassWord = password;
        this.Camera_id = camera_id;
        this.playUrl = playURL;
        this.position = position;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public String getArea_id() {
        return Area_id;
    }

    public void setArea_id(String area_id) {
        Area_id = area_id;
    }

    public String getCamera_id() {
        return Camera_id;
    }

    public void setCamera_id(String camera_id) {
        Camera_id = camera_id;
    }

    public String getCamera_name() {
        return Camera_name;
    }

    public void setCamera_name(String camera_name) {
        Camera_name = camera_name;
    }

    public String getSchool_name() {
        return School_name;
    }

    public void setSchool_name(String school_name) {
        School_name = school_name;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Returns the fixed serialization id; it is static, so it is callable without an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


}
