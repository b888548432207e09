/*
 * Tests the snapshot schedule by building schedule sets in memory, running the schedule once and
 * checking two results: the calls recorded by a test plug-in and the task logs saved afterwards.
 * The plug-in keeps its calls in a static list, and the schedule shares values with it through the
 * thread cache, so both are reset before each test.
 */
package kd.tmc.fbp.service.snap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;

/**
 * The snapshot schedule runs each set's plug-in and saves one log per set.
 */
public class SnapScheduleServiceTest {

    /**
     * Records each call as "formid schemeid batchno" followed by the two thread-cache values the
     * schedule is expected to set, for example "rpt_a bad B1 true B1".
     */
    public static class SnapPlugin implements IDataSnapExecute {
        static final List<String> RUNS = new ArrayList<>();

        @Override
        public void execute(String formid, String schemeid, QFilter[] filters, String batchno) {
            RUNS.add(formid + " " + schemeid + " " + batchno + " " + ThreadCache.get("isSnapExcute") + " " + ThreadCache.get("bathno"));
            // This is written before the throw, so a failing set's log still has a description,
            // such as "rows of rpt_a".
            ThreadCache.put("tdalogdesc", "rows of " + formid);
            if ("bad".equals(schemeid)) {
                throw new IllegalStateException("no data");
            }
        }

        @Override
        public DataSet data(String formid, String schemeid, QFilter[] filters) {
            return null;
        }
    }

    /**
     * The logs are expected to carry org 7 and orgview 8 from these filters; an empty filter array
     * gives 0 for both.
     */
    private static final QFilter[] FILTERS = {new QFilter("org", "=", 7L), new QFilter("orgview", "=", 8L)};

    /**
     * The store, the static run list and the thread cache all outlive a test, so without this
     * reset one test's rows would leak into the next test's asserts.
     */
    @BeforeEach
    void setUp() {
        EntityStore.clear();
        ThreadCache.remove("tdalogdesc");
        SnapPlugin.RUNS.clear();
    }

    /**
     * A non-null form also saves a form metadata row whose id and number are the form, so the
     * set's report form can be resolved; a null form leaves the report form unset.
     */
    private static DynamicObject set(String form, String scheme, String plugin) {
        DynamicObject set = BusinessDataServiceHelper.newDynamicObject("fcs_snapschedule");
        if (form != null) {
            DynamicObject meta = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
            meta.set("id", form);
            meta.set("number", form);
            SaveServiceHelper.save(new DynamicObject[]{meta});
            set.set("reportform", form);
        }
        set.set("queryitem", scheme);
        set.set("queryplugin", plugin);
        return set;
    }

    private static List<String> logs() {
        List<String> logs = new ArrayList<>();
        for (DynamicObject log : BusinessDataServiceHelper.load("fcs_tdalog", null, null)) {
            assertTrue(log.getLong("costtime") >= 0);
            // Only the first line of the exception text is kept, because the stack trace that
            // follows it varies between runs.
            logs.add(String.join("|", log.getString("formid"), log.getString("batchno"), log.getString("org"), log.getString("orgview"),
                    log.getString("description"), log.getString("exception").split("\n")[0].trim()));
        }
        return logs;
    }

    @Test // Each set's plug-in runs with its form, scheme and batch; a failing set is logged and the next still runs
    void pluginsRunAndLogsSaved() {
        String plugin = SnapPlugin.class.getName();
        new SnapScheduleService().schedule(Arrays.asList(set("rpt_a", "bad", plugin), set("rpt_b", "11", plugin)), FILTERS, "B1");
        assertEquals(Arrays.asList("rpt_a bad B1 true B1", "rpt_b 11 B1 true B1"), SnapPlugin.RUNS);
        assertEquals(Arrays.asList("rpt_a|B1|7|8|rows of rpt_a|java.lang.IllegalStateException: no data", "rpt_b|B1|7|8|rows of rpt_b|"), logs());
    }

    @Test // a set without a report form is not run and an unknown plug-in class is logged as an error; both logs are saved
    void noFormAndUnknownPlugin() {
        new SnapScheduleService().schedule(Arrays.asList(set(null, "11", SnapPlugin.class.getName()), set("rpt_c", "11", "kd.none.Plugin")),
                new QFilter[0], "B2");
        assertEquals(0, SnapPlugin.RUNS.size());
        // The set with no form is expected to get a log with an empty form id and no description,
        // since its plug-in never runs.
        assertEquals(Arrays.asList("|B2|0|0||", "rpt_c|B2|0|0||java.lang.ClassNotFoundException: kd.none.Plugin"), logs());
    }
}
