/*
 * Tests the data-update page. Opening it fills the "entrys" grid with 40 service class names, and
 * "exec" runs the ticked rows' ITmcSyncData classes and writes the begin date, success count and
 * result back into each row.
 */
package kd.tmc.fbp.formplugin.init;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.tmc.fbp.common.init.ITmcSyncData;
import kd.tmc.fbp.common.init.SyncDataResult;

public class TmcDataUpdatePluginTest {

    /**
     * A sync service with a fixed result, so the values written to its row can be checked exactly.
     */
    public static class Sync implements ITmcSyncData {
        public SyncDataResult syncData() {
            SyncDataResult result = new SyncDataResult();
            result.setBeginDate(new Date(1000L));
            result.setSuccessCount(3);
            result.setResult("ok");
            return result;
        }
    }

    /** The page lists the upgrade services; "exec" runs the ticked ones and writes each result to its row (a class that fails to load shows the error in its row). */
    @Test
    public void listsServicesAndWritesResultsOfTickedOnes() {
        EntityStore.clear();
        FormView view = new FormView("tmc_dataupdate", "tmc_dataupdate", null, new TmcDataUpdatePlugin()).open();
        IDataModel model = view.getModel();
        assertEquals(40, model.getEntryRowCount("entrys"));
        assertEquals("kd.tmc.fbp.business.opservice.init.GuaranteeUseUpgradeService", model.getValue("class", 39));
        // Row 2's class is replaced by Sync, so one ticked row succeeds while row 0 keeps a class
        // name that does not load.
        model.setValue("class", Sync.class.getName(), 2);
        view.selectEntryRows("entrys", 0, 2);
        view.invokeOperation("exec");
        assertEquals(new Date(1000L), model.getValue("begindate", 2));
        assertEquals("3 ok", model.getValue("success", 2) + " " + model.getValue("result", 2));
        // The class that fails to load leaves its exception text in its own result cell, and row 2
        // still gets its values.
        assertEquals("java.lang.ClassNotFoundException: kd.tmc.fbp.business.opservice.init.ReferRateUpdateService", model.getValue("result", 0));
    }
}
