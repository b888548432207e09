package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import kd.bos.exception.KDBizException;

/**
 * 日期工具。Day steps keep the time of day; dates are read in the default time zone.
 */
public class DateUtils {

    /**
     * 当前时间（含时分秒）
     */
    public static Date getCurrentTime() {
        return new Date();
    }

    /**
     * 当前日期，时间为 00:00:00
     */
    public static Date getCurrentDate() {
        return truncateDate(new Date());
    }

    /**
     * 去掉时分秒
     */
    public static Date truncateDate(Date date) {
        return getDataFormat(date, true);
    }

    /**
     * The date's first moment (00:00:00.000) when isStart is true, else its last (23:59:59.999).
     */
    public static Date getDataFormat(Date date, boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, isStart ? 0 : 23);
        calendar.set(Calendar.MINUTE, isStart ? 0 : 59);
        calendar.set(Calendar.SECOND, isStart ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, isStart ? 0 : 999);
        return calendar.getTime();
    }

    /**
     * days 天之后的同一时刻
     */
    public static Date getNextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * days 天之前的同一时刻，getLastDay(d, 1) 为前一天
     */
    public static Date getLastDay(Date date, int days) {
        return getNextDay(date, -days);
    }

    /**
     * Days from begin to end counting both ends, as the interest details use inclusive ranges
     * (an end date is the day before the next begin date): Jan 1 to Jan 31 gives 31, a single
     * day gives 1. Times of day are ignored.
     */
    public static int getDiffDays(Date begin, Date end) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(begin.toInstant().atZone(zone).toLocalDate(),
                end.toInstant().atZone(zone).toLocalDate()) + 1;
    }

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Text that does not fit the pattern raises KDBizException.
     */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
