/*
 * Decides which dates are work days from work calendars stored as tbd_workcalendar entries, and
 * falls back to a Monday-to-Friday rule for dates that no entry covers. getNewDateTypeMap builds a
 * date-to-workday map over a range, and getWorkDayCount, both isWorkDay overloads and
 * getDateTypeMap(Long[], ...) all read from that map. getDateTypeMap(DynamicObjectCollection,
 * Date) works differently: it queries the entry table directly for one date and combines the
 * calendars per id. getLastWorkDate and getNextWorkDate step one day at a time and call isWorkDay
 * on each date, so each step runs a calendar query when calendars are given.
 */
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class WorkCalendarHelper {

    /**
     * 获取开始日期、结束日期之间的工作日天数
     * @param wcIds
     * @param startDate
     * @param endDate
     * @return
     */
    public static int getWorkDayCount(Long[] wcIds, Date startDate, Date endDate){
        // Counts the true entries. Example: Friday to Monday with no calendar rows gives Friday
        // and Monday, so 2; a Saturday row with datetype 1 raises it to 3.
        Map<Date, Boolean> workDateMap = getDateTypeMap(wcIds, startDate, endDate);
        return (int) workDateMap.values().stream().filter(v -> v).count();
    }

    /**
     * 判断某天是否是工作日
     * @param wcIds
     * @param workDate
     * @return
     */
    public static boolean isWorkDay(Long[] wcIds, Date workDate){
        Map<Date, Boolean> workDateMap = getDateTypeMap(wcIds, workDate, workDate);
        // Start and end are both the given date, so the map covers that one day, and its first
        // value is that day's work-day flag.
        return (boolean) workDateMap.values().toArray()[0];
    }

    public static boolean isWorkDay(DynamicObjectCollection workCalendars, Date workDate){
        Long[] wcIds = null;
        if (workCalendars != null){
            // Calendar ids come from each row's fbasedataid reference. A null collection leaves
            // wcIds null, so only the weekday rule applies.
            wcIds = workCalendars.stream().map(w -> w.getDynamicObject("fbasedataid").getLong("id")).toArray(Long[]::new);
        }
        Map<Date, Boolean> workDateMap = getNewDateTypeMap(wcIds, workDate, workDate);
        return (boolean) workDateMap.values().toArray()[0];
    }

    public static Map<Date, Boolean> getDateTypeMap(Long[] wcIds, Date startDate, Date endDate){
        return getNewDateTypeMap(wcIds, startDate, endDate);
    }

    /**
     * 获取开始日期、结束日期之间的工作日类型
     * @param wcIds
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Date, Boolean> getNewDateTypeMap(Long[] wcIds, Date startDate, Date endDate){
        Map<Date, Boolean> workDateMap = new HashMap<>();
        // Dates are stepped from the start of startDate's day, as calendar rows are.
        startDate = DateUtils.truncateDate(startDate);
        // Null or empty wcIds skip the query, and every date in the range then gets the weekday
        // rule.
        if (wcIds != null && wcIds.length > 0) {
            QFilter f1 = new QFilter("entitys.workdate", ">=", startDate);
            QFilter f2 = new QFilter("entitys.workdate", "<=", endDate);
            QFilter f3 = new QFilter("id", "in", wcIds);
            // Rows come back one per calendar entry, ordered by date and then by seq descending.
            // The loop below therefore keeps the first row seen for each date across all requested
            // calendars.
            DynamicObjectCollection workcalendars = QueryServiceHelper.query("tbd_workcalendar", "id,entitys,entitys.workdate,entitys.seq,entitys.datetype", new QFilter[]{f1, f2, f3}, "entitys.workdate asc, entitys.seq desc");
            if (workcalendars == null){
                // A null result returns an empty map, without the weekday fill below.
                return workDateMap;
            }else{
                // seq在子体没有顺序，只能在获取数据的时候给用sort desc=6,7 排在5,1前面，把子体设置的例外情况先放入map
                // 之后再跑每个日历补全其他日期的正常星期六日状态(这样也不用管传进来的wcIds是对应0,1,多个日历,都能正常查出来而且结果正确）
                for (DynamicObject workcalendar : workcalendars){
                    Date date = workcalendar.getDate("entitys.workdate");
                    if (!workDateMap.containsKey(date)) {
                        // datetype 1 or 2 counts as a work day; any other value marks the date as
                        // a non-work day.
                        boolean isWorkDay = workcalendar.getInt("entitys.datetype") == 1 || workcalendar.getInt("entitys.datetype") == 2;
                        workDateMap.put(date, isWorkDay);
                    }
                }
            }
        }
        Date workDate = startDate;
        // containsKey uses Date.equals: a calendar row at the start of a day covers that stepped
        // date. Uncovered dates get the weekday rule.
        while (workDate.compareTo(endDate) <= 0) {
            if (!workDateMap.containsKey(workDate)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(workDate);
                // Calendar.getInstance uses the default time zone, so the weekday is judged in
                // that zone. Example: a Saturday with no calendar row maps to false.
                boolean isWorkDay = Calendar.SATURDAY != calendar.get(Calendar.DAY_OF_WEEK) && Calendar.SUNDAY != calendar.get(Calendar.DAY_OF_WEEK);
                workDateMap.put(workDate, isWorkDay);
            }
            // Steps until the date passes endDate. endDate is not truncated, so an end date that
            // carries a time still includes its own day.
            workDate = DateUtils.getNextDay(workDate, 1);
        }
        return workDateMap;
    }

    public static Map<Date, Boolean> getDateTypeMap(DynamicObjectCollection workCalendars, Date workDate){
        Map<Date, Boolean> workDateMap = new HashMap<>();
        // The ids are kept as strings in a set, so a calendar listed twice counts once in the size
        // check below.
        Set<String> idList = new HashSet<>();
        // id : isWorkDay
        Map<Long, Boolean> workDateTable = new HashMap<>();
        if (workCalendars != null && workCalendars.size() > 0){
            // 获取workCalendars的id集合
            for(DynamicObject workCalendar : workCalendars){
                idList.add(workCalendar.getDynamicObject("fbasedataid").getString("id"));
            }
            // 使用SQL语句，把所有符合的fid以及对应的date放入实体,然后能通过date获取到
            String sSQL = "Select FId, FWorkDate, FDateType From t_tbd_workcalendar_entrys Where Fid in (" + StringUtils.join(idList,",") + ") and Fworkdate = ?";
            // The date is bound as a query parameter. Each row overwrites the flag for its FId, so
            // when one calendar has several rows for the date, the last row read wins.
            try (DataSet ds = DB.queryDataSet("workCalendar", DBRouteConst.TMC, sSQL, new Object[]{workDate})) {
                for(Row row : ds){
                    if (row.getInteger("FDateType") != 1 && row.getInteger("FDateType") != 2){
                        workDateTable.put(row.getLong("FId"), false);
                    }else{
                        workDateTable.put(row.getLong("FId"), true);
                    }
                }
            }
            // 每个日历都查到记录时，有一个非工作日则为false；否则未查到记录的日历按周末判断
            if (workDateTable.size() == idList.size()){
                workDateMap.put(workDate, true);
                workDateTable.forEach((key, value) -> {
                    if (!value){
                        workDateMap.put(workDate, false);
                    }
                });
            }else{
                // When any calendar lacks an entry for the date, each such calendar writes the
                // same weekday-rule value, and the entries found for the other calendars do not
                // affect the result. Example: two calendars, where only one has a Saturday
                // work-day entry, give false.
                for (DynamicObject workCalendar : workCalendars) {
                    // 表示没找到这个日期对应的workCalendar记录
                    if (!workDateTable.containsKey(workCalendar.getDynamicObject("fbasedataid").getLong("id"))) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(workDate);
                        boolean isWorkDay = Calendar.SATURDAY != calendar.get(Calendar.DAY_OF_WEEK) && Calendar.SUNDAY != calendar.get(Calendar.DAY_OF_WEEK);
                        workDateMap.put(workDate, isWorkDay);
                    }
                }
            }
        }else{
            // An empty or null collection leaves only the weekday rule.
            if (!workDateMap.containsKey(workDate)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(workDate);
                boolean isWorkDay = Calendar.SATURDAY != calendar.get(Calendar.DAY_OF_WEEK) && Calendar.SUNDAY != calendar.get(Calendar.DAY_OF_WEEK);
                workDateMap.put(workDate, isWorkDay);
            }
        }
        return workDateMap;
    }

    public static Date getLastWorkDate(DynamicObjectCollection workCalendars, Date curDate, int lastDay){
        int count = 0;
        Date lastWorkDate = curDate;
        // Walks backward, counting each work day it passes, until lastDay work days are counted
        // and the current date is itself a work day. Example: a Wednesday with lastDay 1 counts
        // Wednesday, steps to Tuesday and returns Tuesday. A Saturday with lastDay 0 steps back to
        // Friday and returns Friday.
        while (count < lastDay || !isWorkDay(workCalendars, lastWorkDate)) {
            if (isWorkDay(workCalendars, lastWorkDate)) {
                count +=1;
                lastWorkDate = DateUtils.getLastDay(lastWorkDate, 1);
            }else {
                lastWorkDate = DateUtils.getLastDay(lastWorkDate, 1);
            }
        }
        return lastWorkDate;
    }

    public static Date getNextWorkDate(DynamicObjectCollection workCalendars, Date curDate, int nextDay){
        int count = 0;
        Date nextWorkDate = curDate;
        // For a non-work curDate, nextDay drops by one, so the first work day reached fills that
        // step. Example: Saturday with nextDay 1 becomes 0 and returns Monday. Friday with nextDay
        // 1 counts Friday, passes Saturday and Sunday, and returns Monday.
        if (!isWorkDay(workCalendars, curDate)){
            --nextDay;
        }
        while (count < nextDay || !isWorkDay(workCalendars, nextWorkDate)) {
            if (isWorkDay(workCalendars, nextWorkDate)) {
                count +=1;
                nextWorkDate = DateUtils.getNextDay(nextWorkDate, 1);
            }else {
                nextWorkDate = DateUtils.getNextDay(nextWorkDate, 1);
            }
        }
        return nextWorkDate;
    }
}
