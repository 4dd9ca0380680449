/*
 * A reply whose data is a list of T items, alongside the inherited result and msg.
 */
package com.valrinia.intelligenceschool.net.entity;

import java.util.List;

/**
 * HTTP返回JSON数据实体列表
 */
public class ListResponse<T> extends CommonResponse {
    public List<T> data;
}
