package com.hg.shuke.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 时间模块
 */
public class DateUtils {

    /**
     * 指定日期格式范例:
     * <p>
     * 例子：18时19分（18小时19分钟）
     * 18:19
     * DATE_E2: HH:mm
     * <p>
     * 例子：18时19分41秒
     * 18:19:41
     * DATE_E3: HH:mm:ss
     * <p>
     * 例子：1993年10月01日
     * 1993-10-01
     * DATE_S3: yyyy-MM-dd
     * <p>
     * 例子：1993年10月01日 18时19分41秒
     * 1993-10-01 18:19:41
     * DATE_S6: yyyy-MM-dd HH:mm:ss
     */

    public static String DATE_E2 = "HH:mm";
    public static String DATE_E3 = "HH:mm:ss";
    public static String DATE_S3 = "yyyy-MM-dd";
    public static String DATE_S6 = "yyyy-MM-dd HH:mm:ss";

    /**
     * String转Date.
     *
     * @param date          例如：2014-07-28
     * @param formatString  例如：yyyy-MM-dd
     * @return Date
     * @throws ParseException  ParseException
     */
    public static Date stringToDate(String date, String formatString) throws ParseException {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe;
        // parsing uses the default locale and time zone and is lenient, so a value such as month
        // 13 rolls over into the next year.
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
        return dateFormat.parse(date);
    }


    /**
     * longToDate.
     *
     * @param time 时间
     * @param dataFormatString 时间格式
     * @return 格式化后的时间，time为null时返回空字符串
     */
    public static String longToDate(Long time, String dataFormatString) {
        // A null time gives an empty string rather than an exception.
        if (time == null) {
            return "";
        }
        // time is milliseconds since the epoch; 0 prints as 1970-01-01 only in a UTC zone, as the
        // default zone is applied.
        Date date = new Date(time);
        SimpleDateFormat dataFormat = new SimpleDateFormat(dataFormatString);
        return dataFormat.format(date);
    }

}
