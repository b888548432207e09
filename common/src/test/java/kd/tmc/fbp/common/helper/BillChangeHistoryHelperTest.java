/*
 * Tests BillChangeHistoryHelper on one cfm_loanbill and its fcs_changehistory records. It covers
 * numbering versions, refusing a version whose save fails validation, and undoing the newest
 * version. It also covers reading versions and their bill snapshots, and marking changed header
 * fields and entry cells on a form view. setUp clears the store, creates the history table on the
 * TMC route if it is absent, and saves a loan bill of 1000 with guarantee ratios 40 and 60.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * BillChangeHistoryHelper versions of a loan bill in fcs_changehistory.
 */
public class BillChangeHistoryHelperTest {

    /**
     * Loan bill saved in setUp; tests change it in memory before adding versions.
     */
    private DynamicObject bill;
    private long id;
    /**
     * Today's date as yyyyMMdd, the middle part of every version number.
     */
    private String day;

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        // Columns: record id, source bill id and entity, last-version flag and sequence number.
        DB.execute(DBRouteConst.TMC, "create table if not exists t_fcs_changehistory (fid bigint primary key, "
                + "fbizid bigint, fbizentity varchar(100), flastversion char(1), fseqnumber int)");
        bill = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill");
        bill.set("billno", "LB-1");
        bill.set("drawamount", new BigDecimal("1000"));
        bill.set("bizdate", new Date(86400000L));
        for (String ratio : new String[] {"40", "60"}) {
            bill.getDynamicObjectCollection("entry_gcontract").addNew().set("gratio", new BigDecimal(ratio));
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        id = (Long) bill.getPkValue();
        day = DateUtils.formatString(DateUtils.getCurrentDate(), "yyyyMMdd");
    }

    /**
     * Every version of the bill, oldest first, as the assertions index them.
     */
    private DynamicObject[] histories() {
        return BillChangeHistoryHelper.getChangeHistoryByBizId(id, "cfm_loanbill");
    }

    /**
     * Reads each field as text, so flags and numbers compare as strings such as "true" or "2".
     */
    private static List<String> values(DynamicObject[] objs, String field) {
        return Arrays.stream(objs).map(o -> o.getString(field)).collect(Collectors.toList());
    }

    /**
     * First version with no apply bill; then drawamount becomes 2000 and a second version comes
     * from change bill 77 (CH-1); both use prefix V.
     */
    private void twoVersions() {
        BillChangeHistoryHelper.addChangeHistory(null, null, null, "first", "V", bill);
        bill.set("drawamount", new BigDecimal("2000"));
        BillChangeHistoryHelper.addChangeHistory(77L, "cfm_loanbill_change", "CH-1", "second", "V", bill);
    }

    @Test // Each version is prefix-yyyyMMdd-NNNN, only the newest is flagged last, applycreate only for another apply entity
    public void addNumbersAndFlagsVersions() {
        twoVersions();
        DynamicObject[] hs = histories();
        assertEquals(Arrays.asList("V-" + day + "-0001", "V-" + day + "-0002"), values(hs, "version"));
        assertEquals(Arrays.asList("false", "true"), values(hs, "lastversion"));
        assertEquals(Arrays.asList("false", "true"), values(hs, "applycreate"));
        assertEquals(Arrays.asList("1", "2"), values(hs, "seqnumber"));
    }

    /** Refuses a version without a reason. */
    public static class ReasonRequired extends AbstractValidator {
        @Override
        public void validate() {
            for (ExtendedDataEntity e : getDataEntities()) {
                if (e.getDataEntity().getString("reason").isEmpty()) {
                    addErrorMessage(e, "请填写变更原因。");
                }
            }
        }
    }

    @Test // a version that fails to save is an error, not a silent success
    public void refusedVersionIsAnError() {
        // Registering the validator on fcs_changehistory's save makes an empty reason refuse the
        // version.
        OperationServiceHelper.register("fcs_changehistory", "save", ReasonRequired.class);
        KDBizException e = assertThrows(KDBizException.class,
                () -> BillChangeHistoryHelper.addChangeHistory(null, null, null, "", "V", bill));
        assertEquals("请填写变更原因。", e.getMessage());
    }

    @Test // Undo removes the newest version, returns its snapshot and flags the previous one last again
    public void undoRemovesTheNewestVersion() {
        twoVersions();
        // Undo hands back the removed newest version's snapshot, which holds drawamount 2000.
        DynamicObject undone = BillChangeHistoryHelper.genDelChangeHistory(id, "cfm_loanbill");
        assertEquals(0, new BigDecimal("2000").compareTo(undone.getBigDecimal("drawamount")));
        DynamicObject[] hs = histories();
        assertEquals(Arrays.asList("true"), values(hs, "lastversion"));
        assertEquals(hs[0].getPkValue(), BillChangeHistoryHelper.getLastChangeHistory(id, "cfm_loanbill").getPkValue());
        // The next version is 0002 again, so numbering follows the versions that remain.
        BillChangeHistoryHelper.addChangeHistory(null, null, null, "again", "V", bill);
        assertEquals("V-" + day + "-0002", BillChangeHistoryHelper.getLastChangeHistory(id, "cfm_loanbill").getString("version"));
    }

    @Test // Reads by id, last, apply id and next; the snapshot comes back equal to the bill
    public void readsAndSnapshots() {
        BillChangeHistoryHelper.addChangeHistory(null, null, null, "first", "V", bill);
        // The bill as stored when the first version was taken, before drawamount changes in
        // memory.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(id, "cfm_loanbill");
        bill.set("drawamount", new BigDecimal("2000"));
        BillChangeHistoryHelper.addChangeHistory(77L, "cfm_loanbill_change", "CH-1", "second", "V", bill);
        DynamicObject[] hs = histories();
        DynamicObject first = BillChangeHistoryHelper.getChangeHistoryById((Long) hs[0].getPkValue());
        // The first version's snapshot must match the stored bill field by field.
        assertEquals(DynamicObjectCompareHelper.dynamicObj2Map(saved),
                DynamicObjectCompareHelper.dynamicObj2Map(BillChangeHistoryHelper.deserializeBillInfo(first)));
        assertEquals(hs[1].getPkValue(), BillChangeHistoryHelper.getLastChangeHistoryByApplyId(77L, "cfm_loanbill").getPkValue());
        Pair<Boolean, DynamicObject> next = BillChangeHistoryHelper.getNextChangeHistory(first);
        // left false: the first version is not the last one; right is the next version's snapshot,
        // holding 2000.
        assertFalse(next.getLeft());
        assertEquals(0, new BigDecimal("2000").compareTo(next.getRight().getBigDecimal("drawamount")));
        Pair<Boolean, DynamicObject> last = BillChangeHistoryHelper.getNextChangeHistory(
                BillChangeHistoryHelper.getLastChangeHistory(id, "cfm_loanbill"));
        // The last version has no next one: left true, right null.
        assertTrue(last.getLeft());
        assertNull(last.getRight());
    }

    @Test // Differing header fields get a modify tip; differing cells are coloured, an added row marks all its cells
    public void changedFieldsAndCellsMarked() {
        // Two loads of the same bill; newer then changes the header amount and row 1's ratio.
        DynamicObject older = BusinessDataServiceHelper.loadSingle(id, "cfm_loanbill");
        DynamicObject newer = BusinessDataServiceHelper.loadSingle(id, "cfm_loanbill");
        newer.set("drawamount", new BigDecimal("2000"));
        newer.getDynamicObjectCollection("entry_gcontract").get(1).set("gratio", new BigDecimal("50"));
        FormView view = new FormView("cfm_loanbill", "cfm_loanbill", null);
        BillChangeHistoryHelper.showChangePropForFormView(older, newer, view);
        assertEquals(Arrays.asList("fieldtip: drawamount Warning: 字段有修改", "fieldtip: entry_gcontract Warning: 字段有修改"),
                view.takeShown());
        // A bill compared with itself reports no change.
        assertFalse(BillChangeHistoryHelper.showChangePropForEntryGrid(older, older, "entry_gcontract", "id", view));
        // Only row 1's gratio differs, so only that cell is coloured.
        assertTrue(BillChangeHistoryHelper.showChangePropForEntryGrid(newer, older, "entry_gcontract", "id", view));
        assertEquals(Arrays.asList("cellstyle entry_gcontract: [row 1 gratio back rgba(85, 130, 243, .2)]"), view.takeShown());
        // A row whose id older lacks counts as added, so every cell of it is marked, id first.
        newer.getDynamicObjectCollection("entry_gcontract").addNew().set("id", 5L);
        assertTrue(BillChangeHistoryHelper.showChangePropForEntryGrid(newer, older, "entry_gcontract", "id", view));
        assertTrue(view.takeShown().get(1).startsWith("cellstyle entry_gcontract: [row 2 id back"));
    }
}
