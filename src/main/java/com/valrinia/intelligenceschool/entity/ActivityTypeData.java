/*
 * Activity type id and name; Serializable so instances can be serialized whole.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;

public class ActivityTypeData implements Serializable {
    public String typeId;
    public String typeName;
}
