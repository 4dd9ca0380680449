/*
 * Concrete ListResponse whose item type, SearchClassData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class SearchClassResponse extends ListResponse<SearchClassData> {
}
