/*
 * Wraps a single comment id string.
 */
package com.valrinia.intelligenceschool.entity;

public class CommentIdData {
    public CommentIdData() {
    }

    public String id;
}
