/*
 * Builds a video list query from a school id, a user type and a list of class and user id pairs.
 * toJsonString turns it into JSON.
 */
package com.valrinia.intelligenceschool.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

public class VideoListRequest {

    public String schoolId;
    public String userType;
    public ArrayList<VideoChildData> users;

    public VideoListRequest(String schoolId, String userType,
                            ArrayList<VideoChildData> users) {
        this.schoolId = schoolId;
        this.userType = userType;
        this.users = users;
    }

    /**
     * Creates a new default Gson on each call, which leaves out any null fields.
     */
    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
