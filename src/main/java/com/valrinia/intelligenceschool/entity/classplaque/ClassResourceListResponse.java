/*
 * Concrete ListResponse subclass that fixes its element type to ClassResourceData.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class ClassResourceListResponse extends ListResponse<ClassResourceData> {
}
