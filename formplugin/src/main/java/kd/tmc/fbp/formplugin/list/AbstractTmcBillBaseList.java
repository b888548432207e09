package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 资金单据列表插件基类：选中行、列表实体、常用过滤条件缓存
 */
public class AbstractTmcBillBaseList extends AbstractListPlugin {
    private static final String FILTER_COLUMN_CACHE = "filtercolumn_";

    /**
     * Keeps the values of each common filter column the user searched with, for getPageFilterColumnCache.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        List<Map<String, List<Object>>> columns = args.getFilterValues().get("customfilter");
        if (columns == null) {
            return;
        }
        for (Map<String, List<Object>> column : columns) {
            List<Object> fieldNames = column.get("FieldName");
            if (fieldNames != null && !fieldNames.isEmpty()) {
                getPageCache().put(cacheKey((String) fieldNames.get(0)), SerializationUtils.toJsonString(column.get("Value")));
            }
        }
    }

    /**
     * The cache key of a filter field: a base-data field is searched by "x.id" and shown as "x.name", both give "x".
     */
    private static String cacheKey(String fieldName) {
        int dot = fieldName.lastIndexOf('.');
        return FILTER_COLUMN_CACHE + (dot > 0 ? fieldName.substring(0, dot) : fieldName);
    }

    /**
     * The values last searched with in the common filter column, or null when there are none.
     */
    protected List<Object> getPageFilterColumnCache(String fieldName) {
        String values = getPageCache().get(cacheKey(fieldName));
        return values == null ? null : SerializationUtils.fromJsonStringToList(values, Object.class);
    }

    /**
     * Ids of the selected list rows; empty when none is selected.
     */
    protected List<Long> getSelectedIdList() {
        ListSelectedRowCollection rows = getSelectedRows();
        List<Long> ids = new ArrayList<>(rows.size());
        for (ListSelectedRow row : rows) {
            ids.add((Long) row.getPrimaryKeyValue());
        }
        return ids;
    }

    /**
     * Id of the one selected list row; null unless exactly one row is selected.
     */
    protected Long getSelectedId() {
        List<Long> ids = getSelectedIdList();
        return ids.size() == 1 ? ids.get(0) : null;
    }

    /**
     * Entity of the list's bills.
     */
    protected String getDataEntityName() {
        BillList billList = getControl("billlistap");
        return billList.getEntityId();
    }
}
