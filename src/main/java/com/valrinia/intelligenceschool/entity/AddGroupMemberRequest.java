/*
 * Request body for adding users to a group, built from parallel id and name lists and turned into
 * JSON by Gson.
 */
package com.valrinia.intelligenceschool.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMemberRequest {
    public ArrayList<String> userId;
    public String groupId;
    public String groupName;
    private ArrayList<String> userName;

    /**
     * Copies both lists, so later edits to the caller's lists don't change the request; a null
     * list throws NullPointerException.
     */
    public AddGroupMemberRequest(List<String> ids, List<String> names, String groupId, String groupName) {
        this.userId = new ArrayList<>(ids);
        this.userName = new ArrayList<>(names);
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /**
     * Default Gson writes every field, the private userName included, under its field name.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
