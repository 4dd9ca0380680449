/*
 * Concrete EntityResponse whose type argument, StudyCenterData, is kept in the generic superclass.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class StudyCenterResponse extends
        EntityResponse<StudyCenterData> {
}
