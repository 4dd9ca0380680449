/*
 * One title column: an id and a display name, both set by its only constructor. It is
 * Serializable.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;

public class TitleColumn implements Serializable{

    public String columnId;
    public String columnName;

    public TitleColumn(String columnId, String columnName) {
        this.columnId = columnId;
        this.columnName = columnName;
    }
}
