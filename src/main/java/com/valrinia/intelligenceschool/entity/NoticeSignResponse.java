/*
 * Concrete EntityResponse whose type argument, NoticeSignData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class NoticeSignResponse extends
        EntityResponse<NoticeSignData> {
}
