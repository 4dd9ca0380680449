/*
 * Serializable record of one picture: ids, thumbnail and source paths, list position and a
 * selection flag.
 */
package com.valrinia.intelligenceschool.entity.choose_pic;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class ImageItem implements Serializable {
    /**
     * Pinned so Java serialization does not derive its own id.
     */
    private static final long serialVersionUID = -7188270558443739436L;
    public String imageId;
    public String thumbnailPath;
    public String sourcePath;
    public int listPosition;
    public boolean isSelected = false;
}
