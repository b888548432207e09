/*
 * Configures the base version tab for demo_bill: the apply entity demo_billapply, the modifytab
 * tab and modifyentry entry with the h_ columns to show, the clickable version and apply-number
 * columns, the hidden save and submit buttons, and the form title. getBizBillInfo is the one
 * method that reads state: it turns the current model's data entity into a Base64 string.
 */
package kd.tmc.fbp.example.apps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tmc.fbp.formplugin.common.billversion.AbstractBillVersionTabEdit;

/**
 * 示例应用单据（demo_bill）的变更信息页签：页签 modifytab，分录 modifyentry，变更申请单 demo_billapply。
 */
public class DemoBillVersionTabEdit extends AbstractBillVersionTabEdit {

    @Override
    protected String getApplyBillEntity() {
        return "demo_billapply";
    }

    @Override
    protected Map<String, String> getEntryNameAndEntryKey() {
        // One entry, entryentity, keyed by its id field.
        return Collections.singletonMap("entryentity", "id");
    }

    @Override
    protected String getModifyTabName() {
        return "modifytab";
    }

    @Override
    protected String getModifyEntryName() {
        return "modifyentry";
    }

    @Override
    protected List<String> getShowFieldProp() {
        return Arrays.asList("h_id", "h_version", "h_reason", "h_applyid", "h_applybillno");
    }

    @Override
    protected String getClickVersion() {
        return "h_version";
    }

    @Override
    protected String getClickApplyNo() {
        return "h_applybillno";
    }

    @Override
    protected List<String> getHiddenButton() {
        return Arrays.asList("bar_save", "bar_submit");
    }

    @Override
    protected LocaleString getFormTitle() {
        return new LocaleString("单据历史版本");
    }

    @Override
    protected String getBizBillInfo() {
        // Serializes the bill as held in the view's model right now, not a copy reloaded from the
        // database.
        return SerializationUtils.serializeToBase64(getModel().getDataEntity());
    }
}
