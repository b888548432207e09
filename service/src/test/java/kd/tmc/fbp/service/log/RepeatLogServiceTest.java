/*
 * Registers RepeatLogService in the dispatch helper and calls creatAndSaveRepeatLogs through
 * invokeBizService with a list of maps, then reads the rows back from fcs_repeatctrllog sorted by
 * source id. setUp clears the store and registers a fresh service before each test, so row counts
 * start at zero.
 */
package kd.tmc.fbp.service.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * RepeatLogService as service "repeatLogService", called as another app calls it.
 */
public class RepeatLogServiceTest {

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        DispatchServiceHelper.register("fbp", "repeatLogService", new RepeatLogService());
    }

    /**
     * One input map. createTime is an Object so tests can pass epoch millis, null or a value of
     * the wrong type, and traceid follows the source id so the rows can be told apart.
     */
    private static Map<String, Object> log(long sourceId, Object createTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("sourcebilltype", "cas_paybill");
        map.put("sourcebillid", sourceId);
        map.put("destbilltype", "bei_transdetail");
        map.put("destbillid", 22L);
        map.put("exception", "重复提交");
        map.put("traceid", "t" + sourceId);
        map.put("createtime", createTime);
        return map;
    }

    /**
     * Sorted by source id so the map for 11 comes first.
     */
    private static List<DynamicObject> logs() {
        return QueryServiceHelper.query("fcs_repeatctrllog",
                "logtype,sourcebilltype,sourcebillid,destbilltype,destbillid,exception,traceid,createtime", null, "sourcebillid asc");
    }

    /** One "bizcheck" log per map is saved; a missing createtime takes the current time. */
    @Test
    public void oneBizcheckLogPerMapWritten() {
        // Lower bound for the time that is filled in when createtime is missing.
        long before = System.currentTimeMillis();
        DispatchServiceHelper.invokeBizService("tmc", "fbp", "repeatLogService", "creatAndSaveRepeatLogs",
                Arrays.asList(log(11L, 1000L), log(12L, null)));
        List<DynamicObject> logs = logs();
        assertEquals(2, logs.size());
        DynamicObject first = logs.get(0);
        assertEquals("bizcheck cas_paybill 11 bei_transdetail 22 重复提交 t11", first.getString("logtype") + " "
                + first.getString("sourcebilltype") + " " + first.get("sourcebillid") + " " + first.getString("destbilltype")
                + " " + first.get("destbillid") + " " + first.getString("exception") + " " + first.getString("traceid"));
        // A Long createtime is read as epoch milliseconds.
        assertEquals(new Date(1000L), first.getDate("createtime"));
        assertTrue(logs.get(1).getDate("createtime").getTime() >= before);
    }

    /** A value of another type stops the whole batch before anything is written. */
    @Test
    public void wrongValueTypeWritesNothing() {
        // The second map's createtime is a String, and the ClassCastException reaches the caller
        // through the dispatch call.
        assertThrows(ClassCastException.class, () -> DispatchServiceHelper.invokeBizService("tmc", "fbp", "repeatLogService",
                "creatAndSaveRepeatLogs", Arrays.asList(log(11L, 1000L), log(12L, "2024-03-01"))));
        assertEquals(0, logs().size());
    }
}
