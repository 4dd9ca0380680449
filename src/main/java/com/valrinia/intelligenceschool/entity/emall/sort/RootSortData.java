/*
 * Top-level category with an image and a child list; the whole tree is serializable because
 * ArrayList and BoleSortData both are.
 */
package com.valrinia.intelligenceschool.entity.emall.sort;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商城一级分类及其二级分类
 */
public class RootSortData implements Serializable {
    public String sortName;
    public String imgUrl;
    public ArrayList<BoleSortData> children;
}
