/*
 * Builds the body for publishing a friend news post and turns it into JSON with Gson.
 */
package com.valrinia.intelligenceschool.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PublishFriendNewsRequest {

    public String content;
    public ArrayList<Integer> classIdList;
    public ArrayList<String> photoList;
    public ArrayList<String> thumbPhotoList;


    public PublishFriendNewsRequest(String content,
                                    ArrayList<Integer> classIdList,
                                    ArrayList<String> photoList) {
        this.content = content;
        this.classIdList = classIdList;
        this.photoList = photoList;
        // thumbPhotoList is a separate list with the same entries as photoList, so later changes
        // to either list don't reach the other. A null photoList makes addAll throw
        // NullPointerException.
        thumbPhotoList = new ArrayList<String>();
        thumbPhotoList.addAll(this.photoList);
    }

    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
