/*
 * Friend or group-join request as listed to the receiver. Type and status codes are strings, so
 * compare them with equals against the quoted values.
 */
package com.valrinia.intelligenceschool.entity.rongyun;

/**
 * 好友/入群申请消息
 */
public class ApplyMessageData {
    public String id;
    //"1"：好友申请，"2"：入群申请
    public String messageType;
    //"10"：待处理，"20"：已同意，"21"：已拒绝
    public String messageStatus;
    //申请人ID
    public String sourceId;
    public String userName;
    public String portraitUri;
    public String groupName;
    public String groupPortrait;
    //验证信息
    public String content;
}
