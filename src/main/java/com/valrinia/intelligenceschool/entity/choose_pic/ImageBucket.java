/*
 * Groups ImageItem entries under a bucket name; count is a separate field, not computed from
 * imageList.
 */
package com.valrinia.intelligenceschool.entity.choose_pic;

import java.util.List;

/**
 * 文件夹实体类
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public boolean selected = false;
    public List<ImageItem> imageList;
}
