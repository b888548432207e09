/*
 * Helpers for a filter form keyed tmc_billfilter. showBillFilterForm opens it modally with the
 * bill number and filter tag as custom parameters, and routes its close back to the given plugin
 * and action id. Inside such a form, initFilterGrid binds a FilterGrid to an entity with an empty
 * condition, loadFilterGrid restores a condition saved as JSON, and getFilterGridData writes the
 * current condition out as JSON. getFilterGridFilter turns that JSON into a QFilter for the named
 * entity for use in a query.
 */
package kd.tmc.fbp.formplugin.common.selectprop;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description：单据过滤帮助类
 */
public class EntityFilterHelper {

    /**
     * Custom parameter keys under which showBillFilterForm passes values to the filter form,
     * followed by that form's id.
     */
    public static final String FILTER_TAG = "filterTag";
    public static final String BILL_NUMBER = "billNumber";
    public static final String ENTITY_BILLFILTER = "tmc_billfilter";

    /**
     * 显示单据过滤表单
     * @param billNumber -- 单据编号
     * @param filterTag -- 过滤标签 对应不同的过滤
     * @param view -- 主表单
     * @param plugin -- 实现插件（也是操作ID的插件）
     * @param actionId -- 操作ID
     */
    public static void showBillFilterForm(String billNumber, String filterTag, IFormView view, IFormPlugin plugin, String actionId) {
        // Only a null bill number skips the form; an empty string still opens it.
        if (billNumber == null) {
            return ;
        }

        FormShowParameter parameter = new FormShowParameter();
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setFormId(ENTITY_BILLFILTER);
        parameter.setCustomParam(BILL_NUMBER, billNumber);
        parameter.setCustomParam(FILTER_TAG, filterTag);
        // 设置弹窗方式弹出
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置弹窗关闭监听事件
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        view.showForm(parameter);
    }

    /**
     * 初始化过滤控件
     * @param filterGridName -- 控件标识
     * @param entityNumber -- 实体编号
     */
    public static void initFilterGrid(IFormView formView, String filterGridName, String entityNumber) {
        // Without an entity number the grid is left untouched, because its fields cannot be
        // resolved.
        if (EmptyUtil.isEmpty(entityNumber)) {
            return;
        }

        FilterGrid filterGrid = formView.getControl(filterGridName);
        // 设置实体编号
        filterGrid.setEntityNumber(entityNumber);
        FilterCondition filterCondition = new FilterCondition();
        // Starting from a new FilterCondition clears any condition left over from an earlier
        // entity.
        filterGrid.SetValue(filterCondition);

        // Pushes the changed grid to the client so the new entity and empty condition are shown.
        formView.updateView(filterGridName);
    }

    /**
     * 回显过滤
     * @param filterGridName 控件标识
     * @param filterTag 过滤条件json
     */
    public static void loadFilterGrid(IFormView formView, String filterGridName, String filterTag) {

        if (EmptyUtil.isEmpty(filterTag)) {
            return;
        }

        FilterGrid filterGrid = formView.getControl(filterGridName);
        // filterTag is the JSON produced by getFilterGridData; a null result leaves the grid's
        // current condition in place.
        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterTag, FilterCondition.class);
        if(filterCondition!=null){
            filterGrid.SetValue(filterCondition);
        }

    }

    /**
     * 序列化过滤条件
     */
    public static String getFilterGridData(IFormView formView, String filterGridName) {
        FilterGrid filterGrid = formView.getControl(filterGridName);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        // 序列化过滤条件
        return SerializationUtils.toJsonString(filterGridState.getFilterCondition());
    }

    /**
     * 反序列得到过滤条件
     */
    public static QFilter getFilterGridFilter(String filterTag, String entityName) {
        // Unlike loadFilterGrid there is no empty check here, so filterTag must already hold
        // condition JSON.
        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterTag, FilterCondition.class);
        // entityName must name an entity known to EntityMetadataCache, because the condition's
        // fields are resolved against that entity's type.
        FilterBuilder fb = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityName), filterCondition, true);
        fb.buildFilter(true);
        return fb.getQFilter();

    }

}
