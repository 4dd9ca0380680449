package com.valrinia.intelligenceschool.entity.classalbum;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册数据来源。相册还没有接口，上传页也只是提示，所以没有任何照片
 */
public class DataUtils {

    public static List<DayPhoto> getPhotoDatas() {
        return new ArrayList<>();
    }
}
