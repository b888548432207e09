/*
 * Feeds the base modify tab with the snapshot to compare against: the current bill's last change
 * history, looked up by the bill's id and entity name and then deserialized. The other methods
 * return the keys of the tab container, the modifytab tab and the modifyinfo entry with its field,
 * before and after columns, plus entryentity keyed by id.
 */
package kd.tmc.fbp.example.apps;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.formplugin.common.billversion.AbstractShowModifyTabEdit;

/**
 * 示例应用单据（demo_bill）的修改信息页签：与最近一次变更历史的快照比较，分录 modifyinfo。
 */
public class DemoShowModifyTabEdit extends AbstractShowModifyTabEdit {

    @Override
    protected DynamicObject getCommPareInfo() {
        DynamicObject history = BillChangeHistoryHelper.getLastChangeHistory((Long) getModel().getValue("id"),
                getModel().getDataEntityType().getName());
        // A bill with no change history yields null, not an empty object.
        return history == null ? null : BillChangeHistoryHelper.deserializeBillInfo(history);
    }

    @Override
    protected String getTabProp() {
        return "tabap";
    }

    @Override
    protected String getModifyTabProp() {
        return "modifytab";
    }

    @Override
    protected String getModifyEntryProp() {
        return "modifyinfo";
    }

    @Override
    protected String getModifyEntryFieldProp() {
        return "m_field";
    }

    @Override
    protected String getModifyEntryBeforeProp() {
        return "m_before";
    }

    @Override
    protected String getModifyEntryAfterProp() {
        return "m_after";
    }

    @Override
    protected Map<String, String> getEntryPropAndEntryKey() {
        return Collections.singletonMap("entryentity", "id");
    }
}
