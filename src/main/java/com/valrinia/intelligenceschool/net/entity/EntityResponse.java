/*
 * A reply that carries a single payload of type T, alongside the inherited result and msg.
 */
package com.valrinia.intelligenceschool.net.entity;

/**
 * HTTP返回JSON数据数据返回业务实体
 */
public class EntityResponse<T> extends CommonResponse {
    public T data;
}
