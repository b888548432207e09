/*
 * Checks two data-upgrade services against an in-memory H2 database and the entity store. The
 * guarantee upgrade copies each guarantee-apply and guarantee-contract header's guarantor and
 * guaranteed party into entry tables. The guarantee-use upgrade fills each record's debtor org
 * from its source bill. Each test starts from an emptied store and freshly recreated tables, seeds
 * data with plain SQL or saved objects, and runs syncData. It then compares rows as space-joined
 * strings, so decimals and nulls are checked in their printed form.
 */
package kd.tmc.fbp.business.opservice.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.H2Database;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.init.SyncDataResult;

/**
 * The guarantee upgrades run their SQL on tables the test creates (or the store mirrors).
 */
public class GuaranteeUpgradeServicesTest {

    /**
     * Column list shared by both header tables and appended to each create statement; the tests'
     * insert statements give values in exactly this column order, so reordering it here breaks
     * them.
     */
    private static final String HEADER = " (fid bigint, fguaranteetype varchar(20), fguaranteeorgid bigint, fguaranteeorgtext varchar(50),"
            + " freguaranteetype varchar(20), fguaranteedorgid bigint, fguaranteedorgtext varchar(50), famount decimal(19,2))";

    @BeforeEach
    void setUp() throws SQLException {
        // Clearing the store and dropping and recreating the tables before every test keeps rows
        // written by one test from being seen by the next.
        EntityStore.clear();
        sql("drop table if exists t_gm_guaranteeapply, t_gm_guarcontract, t_gm_guarantee_entry, t_gm_guaranteed_entry, t_gm_guaranteeuse",
                "create table t_gm_guaranteeapply" + HEADER, "create table t_gm_guarcontract" + HEADER,
                "create table t_gm_guarantee_entry (fid bigint, fentryid bigint, fseq int, fguaranteetype varchar(20), fguaranteeorgid bigint,"
                        + " fguaranteeorgtext varchar(50), fgratio decimal(19,2), fgamount decimal(19,2))",
                "create table t_gm_guaranteed_entry (fid bigint, fentryid bigint, fseq int, freguaranteetype varchar(20), fguaranteedorgid bigint,"
                        + " fguaranteedorgtext varchar(50), fgratio decimal(19,2), fgamount decimal(19,2))");
    }

    /**
     * Runs the statements in order on one statement object; the first one that fails throws
     * SQLException and the remaining ones are not run.
     */
    private static void sql(String... statements) throws SQLException {
        try (Statement st = H2Database.getConnection().createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /**
     * Returns one string per result row with its columns joined by single spaces in select order;
     * String.valueOf prints SQL null as "null", and decimal(19,2) columns print two decimals, so
     * 100 shows as "100.00".
     */
    private static List<String> rows(String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement st = H2Database.getConnection().createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                // JDBC column indexes start at 1, hence the loop bounds.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(String.valueOf(rs.getObject(i)));
                }
                rows.add(String.join(" ", row));
            }
        }
        return rows;
    }

    @Test // Each header's guarantor and guaranteed party become one entry row at ratio 100 with the full amount
    void guarantorsCopiedIntoEntries() throws SQLException {
        // Header 12 has type 'other' with a null org id, and the entry keeps that null; header
        // 11's amount 5000 becomes fgamount 5000.00 at ratio 100.00 in both entry tables.
        sql("insert into t_gm_guaranteeapply values (11, 'org', 1, 'A', 'org', 2, 'B', 5000), (12, 'other', null, 'C', 'org', 3, 'D', 800)",
                "insert into t_gm_guarcontract values (21, 'org', 4, 'E', 'other', null, 'F', 300)");
        // The whole run is expected to report a success count of 1, not one per header.
        assertEquals(1, new GuaranteeUpgradeService().syncData().getSuccessCount());
        assertEquals(Arrays.asList("11 1 org 1 A 100.00 5000.00", "12 1 other null C 100.00 800.00", "21 1 org 4 E 100.00 300.00"),
                rows("select fid, fseq, fguaranteetype, fguaranteeorgid, fguaranteeorgtext, fgratio, fgamount from t_gm_guarantee_entry order by fid"));
        assertEquals(Arrays.asList("11 1 org 2 B 100.00 5000.00", "12 1 org 3 D 100.00 800.00", "21 1 other null F 100.00 300.00"),
                rows("select fid, fseq, freguaranteetype, fguaranteedorgid, fguaranteedorgtext, fgratio, fgamount from t_gm_guaranteed_entry order by fid"));
    }

    @Test // headers that have an entry are skipped, so a rerun adds nothing; a failure stops the run and is reported, not thrown
    void existingEntriesSkippedAndFailureReported() throws SQLException {
        // Header 12 already has a guarantor entry (id 99, text X) but no guaranteed entry.
        sql("insert into t_gm_guaranteeapply values (11, 'org', 1, 'A', 'org', 2, 'B', 5000), (12, 'org', 3, 'C', 'org', 4, 'D', 800)",
                "insert into t_gm_guarantee_entry values (12, 99, 1, 'org', 7, 'X', 50, 400)");
        new GuaranteeUpgradeService().syncData();
        new GuaranteeUpgradeService().syncData();
        // After two runs, header 12's guarantor entry is still X and each header has exactly one
        // row, so skipping is decided per entry table and a rerun adds no duplicates.
        assertEquals(Arrays.asList("11 A", "12 X"), rows("select fid, fguaranteeorgtext from t_gm_guarantee_entry order by fid"));
        assertEquals(Arrays.asList("11", "12"), rows("select fid from t_gm_guaranteed_entry order by fid"));
        // Dropping a table the service reads makes the next run fail; the test expects a success
        // count of 0 and a message naming the table, with no exception thrown.
        sql("drop table t_gm_guarcontract");
        SyncDataResult result = new GuaranteeUpgradeService().syncData();
        assertEquals(0, result.getSuccessCount());
        assertTrue(result.getResult().contains("t_gm_guarcontract"));
    }

    /**
     * keyValues alternates field name and value; an odd count makes the last keyValues[i + 1]
     * throw ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Saves a guarantee-use record pointing at a source bill by form id and bill id, with a preset
     * debtor org.
     */
    private static DynamicObject use(String billType, Object billId, long debtOrg) {
        return save("gm_guaranteeuse", "gsrcbilltype", billType, "gsrcbillid", billId, "gdebtorg", debtOrg);
    }

    @Test // fgdebtorg is filled from each source bill's debtor org (form id mapped to its entity); other rows keep theirs
    void debtorOrgFilledFromSourceBills() {
        // Cases in order: form cfm_loanbill_b_l reads entity cfm_loanbill and gets 501; the
        // loan-contract form gets 502; a letter of guarantee reads applyorg and gets 503; a
        // missing bill 999 keeps 509; a bill without org keeps 508; an empty form id keeps 0; an
        // unknown form id keeps 507.
        DynamicObject loan = save("cfm_loanbill", "org", 501L);
        List<DynamicObject> uses = Arrays.asList(use("cfm_loanbill_b_l", loan.getPkValue(), 0),
                use("ifm_loancontractbill", save("cfm_loancontractbill", "org", 502L).getPkValue(), 0),
                use("gm_letterofguarantee", save("gm_letterofguarantee", "applyorg", 503L).getPkValue(), 0),
                use("cfm_loanbill", 999L, 509), use("cfm_loanbill", save("cfm_loanbill", "billno", "no org").getPkValue(), 508),
                use("", loan.getPkValue(), 0), use("xx_unknown", loan.getPkValue(), 507));
        // Only the first four records change, so the expected success count is 4.
        assertEquals(4, new GuaranteeUseUpgradeService().syncData().getSuccessCount());
        List<Long> orgs = new ArrayList<>();
        // Each record is reloaded so that the stored value is compared, not the in-memory object.
        uses.forEach(u -> orgs.add(BusinessDataServiceHelper.loadSingle(u.getPkValue(), "gm_guaranteeuse").getLong("gdebtorg")));
        assertEquals(Arrays.asList(501L, 502L, 503L, 509L, 508L, 0L, 507L), orgs);
    }
}
