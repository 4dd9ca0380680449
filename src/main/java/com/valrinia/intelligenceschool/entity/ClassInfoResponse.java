/*
 * Fixes ListResponse's type parameter to the top-level ClassInfo for class lists.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class ClassInfoResponse extends ListResponse<ClassInfo> {
    public ClassInfoResponse() {
    }
}
