/*
 * Fills a "modify info" grid by comparing the bill open in the form with a comparison version that
 * the subclass supplies. This runs when the modify tab is selected, and again after each
 * successful submit. Header fields whose keys come back from the diff helper each get one row
 * holding the field's display name and the before and after values, formatted for display. Each
 * entry grid that the subclass lists and that the helper reports as changed gets a single "X has
 * changes" row instead. Subclasses supply the comparison bill, every control and field key, the
 * entry map, and two optional hooks.
 */
package kd.tmc.fbp.formplugin.common.billversion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractShowModifyTabEdit extends AbstractBasePlugIn implements TabSelectListener {

    /**
     * Header keys never shown as changes: ids, sequence, bill number and status, creator, modifier
     * and auditor metadata, plus a few business fields. Keys ending in "_id" are filtered
     * separately in loadModifyInfo.
     */
    private final List<String> noCompareProp = Arrays.asList("id","seq","billno","billstatus","billhead_lk","creator","creatortime",
            "modifier","modifytime","auditor","auditdate","multilanguagetext","applyreason","benefiter");
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 【修改信息】tab页签监听
        Tab tab = this.getControl(getTabProp());
        if(tab != null){
            tab.addTabSelectListener(this);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {

        // Only the modify tab triggers a reload. Selecting any other tab leaves the grid as it is.
        if(evt.getTabKey().equals(getModifyTabProp())){
            // 【修改信息】
            loadModifyInfo();
        }
    }

    private void loadModifyInfo() {
        // 查询比较票据信息
        DynamicObject commPareBill = getCommPareInfo();
        // With no comparison version the grid is not touched, so any rows from an earlier load
        // remain.
        if(EmptyUtil.isEmpty(commPareBill)) {
            // 比较版本不存在
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Map<String, Object> newDataEntity = DynamicObjectCompareHelper.dynamicObj2Map(dataEntity);
        Map<String, Object> oldDataEntity = DynamicObjectCompareHelper.dynamicObj2Map(commPareBill);
        // Only the keys of the returned map are used. Before and after values are read again from
        // the two DynamicObjects further down.
        Map<String, List<Object>> diffs = DynamicObjectCompareHelper.entriesDiffering(oldDataEntity, newDataEntity);

        DataEntityPropertyCollection propertys = this.getModel().getDataEntityType().getProperties();

        List<Map<String,Object>> entryLists = new ArrayList<>(diffs.size());
        for (String key : diffs.keySet()) {
            // 过滤没有用的属性
            if(noCompareProp.contains(key) || key.endsWith("_id")){
                continue;
            }
            Map<String,Object> entry = new HashMap<>(16);

            IDataEntityProperty property = propertys.get(key);
            // Entry properties are compared in the second loop as whole grids, not field by field.
            if(property instanceof EntryProp){
                // 分录不在这里处理
                continue;
            }
            LocaleString displayName = property.getDisplayName();
            entry.put(getModifyEntryFieldProp(),displayName);

            Object oldVal = commPareBill.get(key);
            Control control = this.getControl(key);
            Object newVal = dataEntity.get(key);

            // Empty combo values skip the hook and are shown unchanged. The base hook returns the
            // value itself.
            if(control instanceof ComboEdit){
                if(EmptyUtil.isNoEmpty(oldVal)){
                    oldVal = getComboEditValue(key, oldVal.toString());
                }
                if(EmptyUtil.isNoEmpty(newVal)){
                    newVal = getComboEditValue(key, newVal.toString());
                }
            }
            // Both sides go through toDisplayValue, so references, decimals, booleans and dates
            // appear as readable text.
            entry.put(getModifyEntryBeforeProp(),toDisplayValue(oldVal));

            entry.put(getModifyEntryAfterProp(),toDisplayValue(newVal));
            entryLists.add(entry);
        }
        // 处理分录字段
        Map<String, String> bizEntryMap = getEntryPropAndEntryKey();
        for (Map.Entry<String, String> entry : bizEntryMap.entrySet()) {
            String entryName = entry.getKey();
            boolean isModify = DynamicObjectCompareHelper
                    .comparePropForEntryGrid(this.getModel(), commPareBill, entryName, entry.getValue());
            if(isModify){
                // 分录有改变，则显示“XX分录” 字段有修改
                Map<String,Object> entryModify = new HashMap<>(16);
                IDataEntityProperty property = propertys.get(entryName);
                LocaleString displayName = property.getDisplayName();
                // The entry's display name fills the %s of the localized template, giving one
                // summary row per changed entry grid.
                entryModify.put(getModifyEntryFieldProp(), ResManager.loadKDString("%s有修改",
                        "AbstractShowModifyTabEdit_3", "tmc-fbp-formplugin", displayName));
                entryLists.add(entryModify);
            }
        }
        // The hook receives the same list object that is written to the grid next, so rows a
        // subclass adds or edits are shown.
        setLoadEntryLists(entryLists);
        // 修改信息分录加载数据
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // The flag is saved here and restored on the last line, so filling the grid does not mark
        // the bill as modified by the user.
        boolean dataChanged = this.getModel().getDataChanged();
        // The rows are filled between beginInit and endInit, and only the grid control is
        // refreshed afterwards.
        model.beginInit();
        TmcViewInputHelper.batchFillEntity(getModifyEntryProp(),model,entryLists);
        model.endInit();
        getView().updateView(getModifyEntryProp());

        this.getModel().setDataChanged(dataChanged);
    }

    /**
     * 获取combo box的value
     * 部分含有code的combo box需要将其转化为实际的value
     * @return
     */
    protected Object getComboEditValue(String key, String value){
        return value;
    }

    /**
     * A reference becomes the string in its entity's name property. A BigDecimal is scaled to 6
     * places with HALF_UP, so 1.2345675 becomes 1.234568. A Boolean becomes the localized yes or
     * no. A Date is formatted as yyyy-MM-dd. Anything else, including null, is returned as is.
     */
    private Object toDisplayValue(Object val) {
        if(val instanceof DynamicObject){
            String nameProperty = ((RefEntityType)((DynamicObject)val).getDataEntityType()).getNameProperty();
            val = ((DynamicObject)val).getString(nameProperty);
        } else if (val instanceof BigDecimal){
            val = ((BigDecimal) val).setScale(6, RoundingMode.HALF_UP);
        } else if(val instanceof Boolean){
            val = ((Boolean) val) ? ResManager.loadKDString("是","AbstractShowModifyTabEdit_0","tmc-fbp-formplugin") :
                    ResManager.loadKDString("否","AbstractShowModifyTabEdit_1","tmc-fbp-formplugin");
        } else if(val instanceof Date){
            val = DateUtils.formatString((Date) val, "yyyy-MM-dd");
        }
        return val;
    }

    /**
     * 获取展开的加载数据
     */
    protected void setLoadEntryLists(List<Map<String, Object>> entryLists){

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Rebuilds the grid after a successful submit, even if the modify tab is not reselected.
        if("submit".equals(opKey) && result.isSuccess()){
            loadModifyInfo();
        }
    }

    /**
     * 获取比较版本单据
     */
    protected abstract DynamicObject getCommPareInfo();

    /**
     * 获取tab标签页id
     */
    protected abstract String getTabProp();

    /**
     * 获取修改信息标签页id
     * @return
     */
    protected abstract String getModifyTabProp();

    /**
     * 获取修改信息分录标识
     */
    protected abstract String getModifyEntryProp();

    /**
     * 获取修改字段
     */
    protected abstract String getModifyEntryFieldProp();

    /**
     * 获取修改前字段
     */
    protected abstract String getModifyEntryBeforeProp();

    /**
     * 获取修改后字段
     */
    protected abstract String getModifyEntryAfterProp();

    /**
     * Maps the entry property name to the second key that is handed to
     * DynamicObjectCompareHelper.comparePropForEntryGrid.
     */
    protected abstract Map<String,String> getEntryPropAndEntryKey();
}
