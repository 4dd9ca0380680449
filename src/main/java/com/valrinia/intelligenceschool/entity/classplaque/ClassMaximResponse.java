/*
 * Concrete EntityResponse subclass that fixes its payload type to ClassMaximData.
 */
package com.valrinia.intelligenceschool.entity.classplaque;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class ClassMaximResponse extends EntityResponse<ClassMaximData> {
}
