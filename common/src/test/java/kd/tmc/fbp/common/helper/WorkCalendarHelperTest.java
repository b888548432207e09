/*
 * Checks WorkCalendarHelper's work-day answers for the week of Monday 1 to Sunday 7 January 2024,
 * first with no calendars and then with saved tbd_workcalendar objects whose rows override single
 * days. The helpers build the fixtures: d gives a midnight date, cal saves a calendar from day and
 * datetype pairs and returns its id, and calendars wraps ids into a cfm_loanbill workcalendar
 * collection. The helper methods are reached in both of their forms, with a Long[] of ids and with
 * that collection.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;

/**
 * WorkCalendarHelper over tbd_workcalendar, in the week of Monday 1 January 2024.
 */
public class WorkCalendarHelperTest {

    @BeforeEach
    public void setUp() {
        // Empties the store before each test, so calendars saved by one test are not seen by the
        // next.
        EntityStore.clear();
    }

    private static Date d(int day) {
        Calendar c = Calendar.getInstance();
        // Clears the time fields so every d(n) is midnight; without this each date would carry the
        // current time and equality checks between dates would fail.
        c.clear();
        c.set(2024, Calendar.JANUARY, day);
        return c.getTime();
    }

    /**
     * The varargs are read as (day, datetype) pairs: cal(3, 3, 6, 2) adds rows for 3 January with
     * type 3 and 6 January with type 2. cal() saves a calendar with no rows, and an odd count
     * throws at dayTypes[i + 1].
     */
    private static long cal(int... dayTypes) {
        DynamicObject cal = BusinessDataServiceHelper.newDynamicObject("tbd_workcalendar");
        for (int i = 0; i < dayTypes.length; i += 2) {
            DynamicObject row = cal.getDynamicObjectCollection("entitys").addNew();
            row.set("workdate", d(dayTypes[i]));
            row.set("datetype", dayTypes[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {cal});
        return (Long) cal.getPkValue();
    }

    /**
     * Builds the base-data collection form of the calendars on an unsaved bill, with one
     * fbasedataid row per id.
     */
    private static DynamicObjectCollection calendars(long... ids) {
        DynamicObjectCollection rows = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill")
                .getDynamicObjectCollection("workcalendar");
        for (long id : ids) {
            rows.addNew().set("fbasedataid", id);
        }
        return rows;
    }

    @Test // Without calendars Monday to Friday are work days; next and last work dates step over the weekend
    public void weekdayRuleWithoutCalendars() {
        assertEquals(5, WorkCalendarHelper.getWorkDayCount(null, d(1), d(7)));
        assertFalse(WorkCalendarHelper.isWorkDay((Long[]) null, d(6)));
        assertTrue(WorkCalendarHelper.isWorkDay((DynamicObjectCollection) null, d(5)));
        // Friday 5 and Saturday 6 both step forward to Monday 8, skipping the weekend.
        assertEquals(d(8), WorkCalendarHelper.getNextWorkDate(null, d(5), 1));
        assertEquals(d(8), WorkCalendarHelper.getNextWorkDate(null, d(6), 1));
        assertEquals(d(2), WorkCalendarHelper.getLastWorkDate(null, d(3), 1));
        // A step of 0 from Saturday 6 still moves back to the previous work day, Friday 5.
        assertEquals(d(5), WorkCalendarHelper.getLastWorkDate(null, d(6), 0));
        assertEquals(Collections.singletonMap(d(6), false), WorkCalendarHelper.getDateTypeMap((DynamicObjectCollection) null, d(6)));
    }

    @Test // Calendar rows override the weekday rule (datetype 1 or 2 works), other dates keep it
    public void calendarRowsOverrideTheWeekdayRule() {
        // The rows make Wednesday 3 (type 3) and Thursday 4 (type 4) days off, and Saturday 6
        // (type 2) a work day.
        long cal = cal(3, 3, 4, 4, 6, 2);
        Long[] ids = {cal};
        // Traced: Monday 1, Tuesday 2, Friday 5 and Saturday 6 work, so the count is 4.
        assertEquals(4, WorkCalendarHelper.getWorkDayCount(ids, d(1), d(7)));
        // A start at 09:00 on Monday still counts Monday, so the start is compared by day.
        assertEquals(4, WorkCalendarHelper.getWorkDayCount(ids, new Date(d(1).getTime() + 9 * 3600000L), d(7)));
        Map<Date, Boolean> types = WorkCalendarHelper.getDateTypeMap(ids, d(1), d(7));
        // One entry per day, 1 to 7, with both ends included.
        assertEquals(7, types.size());
        assertEquals(Boolean.FALSE, types.get(d(3)));
        assertEquals(Boolean.TRUE, types.get(d(6)));
        assertEquals(Boolean.FALSE, types.get(d(7)));
        assertTrue(WorkCalendarHelper.isWorkDay(calendars(cal), d(6)));
        // From Tuesday 2, Wednesday 3 and Thursday 4 are off, so the next work date is Friday 5.
        assertEquals(d(5), WorkCalendarHelper.getNextWorkDate(calendars(cal), d(2), 1));
        // Going back from Monday 8, Sunday 7 has no row and is off, so the result is Saturday 6,
        // which works by its row.
        assertEquals(d(6), WorkCalendarHelper.getLastWorkDate(calendars(cal), d(8), 1));
    }

    @Test // The single-date map is a work day only when every calendar has a row and all say work, else the weekday rule
    public void singleDateNeedsEveryCalendar() {
        long cal1 = cal();
        long cal2 = cal();
        // Both calendars are saved without rows, and their day rows are written straight into the
        // entry table that the single-date map is checked against.
        DB.execute(DBRouteConst.TMC, "create table if not exists t_tbd_workcalendar_entrys (fid bigint, fworkdate timestamp, fdatetype int)");
        // Each row is {calendar, day, datetype}: 6 January works in both calendars, on 3 January
        // cal2 says type 3, and 7 January has a row only in cal1.
        for (Object[] row : new Object[][] {{cal1, 6, 1}, {cal2, 6, 2}, {cal1, 3, 1}, {cal2, 3, 3}, {cal1, 7, 1}}) {
            DB.execute(DBRouteConst.TMC, "insert into t_tbd_workcalendar_entrys values (?, ?, ?)",
                    new Object[] {row[0], d((Integer) row[1]), row[2]});
        }
        DynamicObjectCollection both = calendars(cal1, cal2);
        assertEquals(Boolean.TRUE, WorkCalendarHelper.getDateTypeMap(both, d(6)).get(d(6)));
        assertEquals(Boolean.FALSE, WorkCalendarHelper.getDateTypeMap(both, d(3)).get(d(3)));
        // cal2 has no row for Sunday 7, so the weekday rule applies and the day is off.
        assertEquals(Boolean.FALSE, WorkCalendarHelper.getDateTypeMap(both, d(7)).get(d(7)));
        // With cal1 alone every calendar has a row, and its type 1 makes Sunday a work day.
        assertEquals(Boolean.TRUE, WorkCalendarHelper.getDateTypeMap(calendars(cal1), d(7)).get(d(7)));
    }
}
