/*
 * Users split into two lists, those at school and those out of school.
 */
package com.valrinia.intelligenceschool.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CardStatusData implements Serializable {
    public ArrayList<LoginUser> atSchool;
    public ArrayList<LoginUser> outSchool;
}
