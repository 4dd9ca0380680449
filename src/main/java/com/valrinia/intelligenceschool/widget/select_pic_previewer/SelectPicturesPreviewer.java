/*
 * Extends ClassPictureSelectPicturesPreviewer, turns the delete marks on during construction, and
 * adds init(), which calls the inherited clear() and then refresh().
 */
package com.valrinia.intelligenceschool.widget.select_pic_previewer;

import android.content.Context;
import android.util.AttributeSet;

import com.valrinia.intelligenceschool.widget.class_plaque_select_pic.ClassPictureSelectPicturesPreviewer;

/**
 * 编辑页用的选图预览：一直显示"添加"格子和删除角标，其余同 ClassPictureSelectPicturesPreviewer。
 */
public class SelectPicturesPreviewer extends ClassPictureSelectPicturesPreviewer {

    public SelectPicturesPreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowDelete(true);
    }

    /**
     * 清空已选图片，只留"添加"格子。
     */
    public void init() {
        clear();
        refresh();
    }
}
