/*
 * Group row stored in the GROUPS table through GroupsDao. Id, name and portrait live in
 * UserInfoBean's fields, and the accessors here expose them under greenDAO's property names
 * groupsId and portraitUri. role, type and bulletin are this class's own columns.
 */
package com.valrinia.intelligenceschool.db;

/**
 * 群组记录（greenDAO 实体，见 GroupsDao）：编号、名称、头像地址、群主编号、群类型、群公告
 */
public class Groups extends UserInfoBean {

    /**
     * 群主的融云用户编号
     */
    private String role;

    /**
     * 群类型，"3" 的群可由群主增删成员
     */
    private String type;

    /**
     * 群公告
     */
    private String bulletin;

    /**
     * Only the key is set; all other columns stay null.
     */
    public Groups(String groupsId) {
        super(groupsId, null, null);
    }

    /**
     * Unlike Friend, the portrait is kept as given, so it can be null.
     */
    public Groups(String groupsId, String name, String portraitUri) {
        super(groupsId, name, portraitUri);
    }

    public Groups(String groupsId, String name, String portraitUri, String role, String type, String bulletin) {
        super(groupsId, name, portraitUri);
        this.role = role;
        this.type = type;
        this.bulletin = bulletin;
    }

    public String getGroupsId() {
        return id;
    }

    public void setGroupsId(String groupsId) {
        this.id = groupsId;
    }

    public String getPortraitUri() {
        return portrait;
    }

    public void setPortraitUri(String portraitUri) {
        this.portrait = portraitUri;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }
}
