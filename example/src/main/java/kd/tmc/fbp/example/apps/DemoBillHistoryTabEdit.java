/*
 * Supplies the fixed keys the base history tab needs for demo_bill: the history entry with its
 * clickable version and change-number columns, the demo_billchg entity and the fields to select
 * from it, the save button to hide, the amount field returned by getUnEnAblePaops, and the form
 * title. Each method only returns a constant.
 */
package kd.tmc.fbp.example.apps;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.tmc.fbp.formplugin.common.billversion.AbstractBillHistoryTabEdit;

/**
 * 示例应用单据（demo_bill）的变更历史页签：分录 historyentry，变更单 demo_billchg。
 */
public class DemoBillHistoryTabEdit extends AbstractBillHistoryTabEdit {

    @Override
    protected String getHistoryEntryName() {
        return "historyentry";
    }

    @Override
    protected String getClickVersion() {
        return "chgversion";
    }

    @Override
    protected String getClickChgNo() {
        return "chgbillno";
    }

    @Override
    protected String getChgBillEntity() {
        return "demo_billchg";
    }

    @Override
    protected String getChgSelectFields() {
        // Comma-separated select list in which the entryentity.* paths read fields of the rows in
        // the change bill's entryentity entry.
        return "id,billno,modifytime,beforechginfo_tag,entryentity.entryname,entryentity.fieldname,entryentity.srcentryid";
    }

    @Override
    protected List<String> getHiddenButton() {
        return Collections.singletonList("bar_save");
    }

    @Override
    protected List<String> getUnEnAblePaops() {
        return Collections.singletonList("amount");
    }

    @Override
    protected LocaleString getFormTitle() {
        return new LocaleString("单据变更历史");
    }

    @Override
    protected void setDesensitizeValue() {
    }
}
