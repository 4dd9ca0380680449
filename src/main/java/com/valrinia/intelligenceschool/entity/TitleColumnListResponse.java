/*
 * Concrete ListResponse whose item type, TitleColumn, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class TitleColumnListResponse extends ListResponse<TitleColumn>{
}
