/*
 * Concrete ListResponse subclass that fixes its element type to ClassNoticeData.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class ClassNoticeListDataResponse extends ListResponse<ClassNoticeData>{
}
