/*
 * Fixes EntityResponse's type parameter to CommentIdData for comment id responses.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class CommentIdResponse extends EntityResponse<CommentIdData> {
    public CommentIdResponse() {
    }
}
