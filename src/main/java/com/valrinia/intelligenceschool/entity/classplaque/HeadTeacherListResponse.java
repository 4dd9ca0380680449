/*
 * Concrete ListResponse subclass that fixes its element type to HeadTeacherData.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class HeadTeacherListResponse extends ListResponse<HeadTeacherData> {
}
