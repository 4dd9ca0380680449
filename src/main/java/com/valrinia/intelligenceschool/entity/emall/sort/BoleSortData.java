/*
 * Second-level category; being Serializable lets it be put into a Bundle or an Intent.
 */
package com.valrinia.intelligenceschool.entity.emall.sort;

import java.io.Serializable;

/**
 * 商城二级分类
 */
public class BoleSortData implements Serializable {
    public String sortId;
    public String sortName;
}
