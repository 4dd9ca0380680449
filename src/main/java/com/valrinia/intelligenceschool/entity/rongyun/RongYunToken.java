/*
 * Wraps the connection token string carried in RongYunTokenResponse.
 */
package com.valrinia.intelligenceschool.entity.rongyun;

/**
 * 融云连接token
 */
public class RongYunToken {
    public String token;
}
