package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 界面录入帮助类：不触发值改变事件的赋值、分录批量填充、必录设置与校验、修改提示
 */
public class TmcViewInputHelper {

    /**
     * Writes a header value without a change event, so no propertyChanged loop starts.
     */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String prop, Object val) {
        AbstractFormDataModel formModel = (AbstractFormDataModel) model;
        formModel.beginInit();
        model.setValue(prop, val);
        formModel.endInit();
        view.updateView(prop);
    }

    /**
     * Writes an entry value of the given row without a change event.
     */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String prop, Object val, int row) {
        AbstractFormDataModel formModel = (AbstractFormDataModel) model;
        formModel.beginInit();
        model.setValue(prop, val, row);
        formModel.endInit();
        view.updateView(prop, row);
    }

    /**
     * Clears the fields without a change event.
     */
    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, String[] props) {
        for (String prop : props) {
            setValWithoutPropChgEvt(view, model, prop, null);
        }
    }

    /**
     * Replaces the rows of the entry with the given rows (field name to value).
     */
    public static void batchFillEntity(String entryName, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        batchFillEntity(entryName, model, rows, true);
    }

    /**
     * Adds the given rows (field name to value) to the entry, after removing its rows when isDeleteEntry is set.
     */
    public static void batchFillEntity(String entryName, AbstractFormDataModel model, List<Map<String, Object>> rows,
                                       boolean isDeleteEntry) {
        if (isDeleteEntry) {
            model.deleteEntryData(entryName);
        }
        if (rows == null || rows.isEmpty()) {
            return;
        }
        Set<String> fields = new LinkedHashSet<>();
        for (Map<String, Object> row : rows) {
            fields.addAll(row.keySet());
        }
        TableValueSetter setter = new TableValueSetter();
        for (String field : fields) {
            setter.addField(field);
        }
        for (Map<String, Object> row : rows) {
            List<Object> values = new ArrayList<>(fields.size());
            for (String field : fields) {
                values.add(row.get(field));
            }
            setter.addRow(values.toArray());
        }
        model.batchCreateNewEntryRow(entryName, setter);
    }

    /**
     * True when every field has a value. Otherwise, unless silent, the user is told which fields to fill in first.
     */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean silent, String[] props) {
        List<String> emptyFields = new ArrayList<>(props.length);
        for (String prop : props) {
            Object value = model.getValue(prop);
            if (EmptyUtil.isEmpty(value)) {
                emptyFields.add(model.getProperty(prop).getDisplayName().getLocaleValue());
            }
        }
        if (!emptyFields.isEmpty() && !silent) {
            view.showTipNotification(ResManager.loadKDString("请先填写%s。", "TmcViewInputHelper_0", "tmc-fbp-common",
                    String.join("、", emptyFields)));
        }
        return emptyFields.isEmpty();
    }

    /**
     * Marks the fields as must-input or not.
     */
    public static void registerMustInput(IFormView view, boolean mustInput, String[] props) {
        for (String prop : props) {
            FieldEdit edit = view.getControl(prop);
            if (edit != null) {
                edit.setMustInput(mustInput);
            }
        }
    }

    /**
     * Shows a tip at the field telling that it was modified.
     */
    public static void showModifyTip(IFormView view, String key, String tip) {
        FieldTip fieldTip = new FieldTip();
        fieldTip.setFieldKey(key);
        fieldTip.setLevel(FieldTip.FieldTipsLevel.Warning);
        fieldTip.setSuccess(false);
        fieldTip.setTip(tip);
        view.showFieldTip(fieldTip);
    }
}
