/*
 * Checks BatchFeeInputList on loan lists. With one audited bill selected, batchinput opens
 * cfm_feebathcinput carrying the list form id and bill number; closing it with OK shows a success
 * message and refreshes billlistap. Selecting none, an unaudited bill or two bills gives a tip and
 * opens nothing, while a list of another form id opens the page without a bill.
 */
package kd.tmc.fbp.formplugin.common.feedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BatchFeeInputListTest {
    private Object audited;
    private Object saved;

    /**
     * Saves a loan bill with the given number and status and returns its pk.
     */
    private static Object bill(String billno, String status) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill");
        bill.set("billno", billno);
        bill.set("billstatus", status);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill.getPkValue();
    }

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        // Status C is the audited bill batch input accepts; status A is refused with the unaudited
        // tip.
        audited = bill("LB-1", "C");
        saved = bill("LB-2", "A");
    }

    /** Batch input on a loan list opens the fee page with the selected audited bill; its OK reports success and refreshes the list. */
    @Test
    public void feePageOpensWithBillAndCallbackRefreshes() {
        ListView view = (ListView) new ListView("cfm_loanbill_b_l", "cfm_loanbill", null, new BatchFeeInputList()).open();
        view.selectRows(audited);
        view.invokeOperation("batchinput");
        assertEquals("cfm_feebathcinput ADDNEW MainNewTabPage {billFormId=cfm_loanbill_b_l, selectedRowBillNo=LB-1} callback closeCallBack_feeBatchInput",
                view.getShownForms().get(0).toString());
        view.takeShown();
        view.closeChild("cfm_feebathcinput", Collections.singletonMap("OK", true));
        String shown = view.takeShown().toString();
        assertTrue(shown.contains("success: 批量录入操作成功。") && shown.contains("list: billlistap"), shown);
    }

    /** A business list needs one audited bill (tips otherwise); other lists open the page without a bill. */
    @Test
    public void selectionChecksAndOtherLists() {
        ListView view = (ListView) new ListView("cfm_loanbill_b_l", "cfm_loanbill", null, new BatchFeeInputList()).open();
        // Empty, unaudited and two-bill selections are each refused with their own tip.
        for (Object[] pks : new Object[][]{{}, {saved}, {audited, saved}}) {
            view.selectRows(pks);
            view.invokeOperation("batchinput");
        }
        assertTrue(view.getShownForms().isEmpty());
        assertTrue(view.getShown().containsAll(Arrays.asList("tip: 请选择要执行的数据。", "tip: 请选择已审核的数据。", "tip: 不支持批量操作，请重新选择数据。")));
        // On the cfm_feedetail list no selection is checked, and selectedRowBillNo stays null.
        ListView other = (ListView) new ListView("cfm_feedetail", "cfm_loanbill", null, new BatchFeeInputList()).open();
        other.invokeOperation("batchinput");
        assertEquals("{billFormId=cfm_feedetail, selectedRowBillNo=null}", other.getShownForms().get(0).getCustomParams().toString());
    }
}
