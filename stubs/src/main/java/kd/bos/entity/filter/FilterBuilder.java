/*
 * Stand-in for the platform (kd.bos): turns a filter condition over an entity into a QFilter: one
 * condition per row, joined by the rows' logic left to right. Values of id, long and base-data fields are
 * taken as numbers. An empty condition gives "1 = 1".
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean ignoreInvalid) {
        this(entityType, condition);
    }

    public void buildFilter() {
        qFilter = null;
        for (FilterCondition.Row row : condition == null ? new ArrayList<FilterCondition.Row>() : condition.getRows()) {
            QFilter f = new QFilter(row.getFieldName(), row.getCompareType(), value(row.getFieldName(), row.getValue()));
            if (qFilter == null) {
                qFilter = f;
            } else if ("or".equalsIgnoreCase(row.getLogic())) {
                qFilter.or(f);
            } else {
                qFilter.and(f);
            }
        }
        if (qFilter == null) {
            qFilter = QFilter.of("1 = 1");
        }
    }

    public void buildFilter(boolean ignoreInvalid) {
        buildFilter();
    }

    private Object value(String field, Object value) {
        String head = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
        IDataEntityProperty p = entityType.getAllFields().get(head);
        boolean number = field.endsWith(".id") || "id".equals(field) || p instanceof LongProp
                || (p instanceof BasedataProp && head.equals(field));
        if (!number) {
            return value;
        }
        if (value instanceof Collection) {
            List<Object> ids = new ArrayList<>();
            for (Object v : (Collection<?>) value) {
                ids.add(EntityStore.normalizeId(v));
            }
            return ids;
        }
        return EntityStore.normalizeId(value);
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
