/*
 * Request body listing resources to add and ids to delete, turned into JSON by Gson.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SaveClassResourceRequest {
    public ArrayList<ClassResourceData> addList;
    public ArrayList<String> delIdList;

    /**
     * Builds a new Gson on each call; with default settings Gson leaves null fields such as an
     * unset delIdList out of the JSON.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
