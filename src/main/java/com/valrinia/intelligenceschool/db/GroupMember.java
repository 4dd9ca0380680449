/*
 * Group member entry on UserInfoBean that adds the owning group id and the name shown inside the
 * group. A null portrait Uri is stored as an empty string, so getPortraitUri returns an empty Uri
 * rather than null.
 */
package com.valrinia.intelligenceschool.db;

import android.net.Uri;

/**
 * 群成员记录：所属群组、用户编号、名称、头像及群昵称
 */
public class GroupMember extends UserInfoBean {

    private String groupId;

    private String displayName;

    public GroupMember(String groupId, String userId, String name, Uri portraitUri, String displayName) {
        super(userId, name, portraitUri == null ? "" : portraitUri.toString());
        this.groupId = groupId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return id;
    }

    public Uri getPortraitUri() {
        return Uri.parse(portrait);
    }

    public String getDisplayName() {
        return displayName;
    }
}
