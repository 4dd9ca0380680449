/*
 * Scans the image directory on every call and turns its files into DayPhoto groups. Grouping is by
 * the calendar day of each file's last-modified time, and each group holds one Photo per file.
 */
package com.valrinia.intelligenceschool.entity.classalbum;

import com.valrinia.intelligenceschool.util.PathUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 班级相册数据来源：照片目录（PathUtil.getImageDir()，拍照上传时存放的照片）中的照片按日期分组，新的日期在前
 */
public class DataUtils {

    public static List<DayPhoto> getPhotoDatas() {
        List<DayPhoto> dayPhotos = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; that case yields an
        // empty list instead of an exception.
        File[] files = new File(PathUtil.getImageDir()).listFiles();
        if (files == null) {
            return dayPhotos;
        }
        // Newest-first order is required because the loop below compares each file only with the
        // last group. Same-day files must sit next to each other, or that day would be split into
        // several groups.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (File file : files) {
            // SimpleDateFormat uses the default time zone. Example: three files, two modified on
            // one day and one on the day before, give two groups of 2 and 1 photos, newest day
            // first.
            String day = dayFormat.format(new Date(file.lastModified()));
            DayPhoto dayPhoto = dayPhotos.isEmpty() ? null : dayPhotos.get(dayPhotos.size() - 1);
            if (dayPhoto == null || !day.equals(dayPhoto.getTime())) {
                dayPhoto = new DayPhoto(day, new ArrayList<Photo>());
                dayPhotos.add(dayPhoto);
            }
            dayPhoto.getDayPhotoList().add(new Photo());
        }
        return dayPhotos;
    }
}
