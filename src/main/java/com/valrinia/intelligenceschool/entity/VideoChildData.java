/*
 * Pairs a class id with a user id. It is Serializable.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;

public class VideoChildData implements Serializable{

    public String classId;
    public String userId;
}
