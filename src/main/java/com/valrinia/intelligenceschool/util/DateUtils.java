/*
 * Converts server timestamps in the "yyyy-MM-dd HH:mm:ss" form to shorter display forms, hashes
 * files with MD5, and checks strings for blankness and for mobile-number and email shape. Each
 * parse or format creates its own SimpleDateFormat, so no formatter instance is shared between
 * threads.
 */
package com.valrinia.intelligenceschool.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 日期格式化及常用字符串校验
 */
public class DateUtils
{
    /**
     * 服务器及时间选择器使用的日期时间格式
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A 1, then a digit from 3 to 9, then nine more digits: eleven digits in all and nothing else.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 将"yyyy-MM-dd HH:mm:ss"转成Date，格式不对返回null
     */
    public static Date parseDate(String dateStr)
    {
        try {
            // parse reads from the start of the string and ignores trailing text, so extra
            // characters after the seconds still produce a Date.
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(dateStr);
        }
        catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd HH:mm"，无法解析时原样返回
     */
    public static String formatDate(String dateStr)
    {
        return reformat(dateStr, "yyyy-MM-dd HH:mm");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" → "MM月dd日 HH:mm"，无法解析时原样返回
     */
    public static String formatTime(String dateStr)
    {
        return reformat(dateStr, "MM月dd日 HH:mm");
    }

    private static String reformat(String dateStr, String pattern)
    {
        // The null check comes first because parseDate catches only ParseException, and parsing
        // null would throw a different exception.
        Date date = dateStr == null ? null : parseDate(dateStr);
        if (date == null) {
            // Unparseable text is shown as it came in, so a bad value still displays instead of
            // being blanked.
            return dateStr;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 文件内容的MD5（32位小写十六进制），读取失败返回空字符串
     */
    public static String getFileHash(String filePath)
    {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            // MD5 yields 16 bytes. Masking with 0xff stops negative bytes from sign-extending, and
            // %02x pads each byte to two digits, giving 32 characters.
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * null或去掉首尾空白后为空
     */
    public static boolean isEmpty(String str)
    {
        // Whitespace-only input such as "  " also counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 11位大陆手机号
     */
    public static boolean isMobileNumber(String phone)
    {
        return phone != null && MOBILE_PATTERN.matcher(phone).matches();
    }

    public static boolean isValidEmail(String email)
    {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }
}
