/*
 * Base record holding an id, a display name and a portrait address, all set together by the
 * constructor. Only the name can change afterwards, and the fields are protected so subclasses
 * read them directly.
 */
package com.valrinia.intelligenceschool.db;

/**
 * 融云好友、群成员、群组记录的公共基类：编号、名称、头像地址
 */
public class UserInfoBean {

    protected String id;

    protected String name;

    protected String portrait;

    public UserInfoBean(String id, String name, String portrait) {
        this.id = id;
        this.name = name;
        this.portrait = portrait;
    }

    /**
     * 用户编号或群组编号
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 头像地址，可能为空
     */
    public String getPortrait() {
        return portrait;
    }
}
