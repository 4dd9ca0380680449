package com.valrinia.intelligenceschool.entity.classalbum;

/**
 * 班级相册中的一张照片（列表目前只用到数量）
 */
public class Photo {
}
