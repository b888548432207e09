/*
 * Turns a bill, entry rows included, into ordered property-to-value maps and compares such maps to
 * spot edits. dynamicObj2Map walks the entity's properties and recurses into entries, while plain
 * normalises each value so that equal data gives equal map values. entriesDiffering lists the keys
 * whose values differ. comparePropForEntryGrid uses both to decide whether the entry rows in a
 * form model differ from a saved bill's rows, matching the rows by a key field.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * 单据比较帮助类：把单据转换为"属性名-值"的Map并找出差异。
 * References become their primary key, decimals drop trailing zeros, and an entry becomes the list
 * of its rows' maps, so two loads or snapshots of the same bill give equal maps.
 */
public class DynamicObjectCompareHelper {

    /** 单据（含分录）转Map */
    public static Map<String, Object> dynamicObj2Map(DynamicObject obj) {
        return dynamicObj2Map(obj, false);
    }

    /**
     * @param ignoreEntry true时不含分录属性（分录行按单元格比较时使用）
     */
    public static Map<String, Object> dynamicObj2Map(DynamicObject obj, boolean ignoreEntry) {
        // LinkedHashMap keeps the entity's property order, so diffs built from these maps come out
        // in that order too.
        Map<String, Object> map = new LinkedHashMap<>(16);
        for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
            String name = property.getName();
            // An entry becomes a list of row maps in collection order, and list equality depends
            // on order, so the same rows in a different order count as a difference.
            if (property instanceof EntryProp) {
                if (!ignoreEntry) {
                    List<Object> rows = new ArrayList<>();
                    for (DynamicObject row : obj.getDynamicObjectCollection(name)) {
                        rows.add(dynamicObj2Map(row, false));
                    }
                    map.put(name, rows);
                }
                continue;
            }
            // a reference gives its id, read without loading the referenced object
            map.put(name, plain(obj.get(property instanceof BasedataProp ? name + "_id" : name)));
        }
        return map;
    }

    /**
     * Reference objects become their primary key, and decimals lose trailing zeros so 1.50 and 1.5
     * compare equal. Dates become epoch milliseconds and locale strings become plain strings.
     * Anything else, null included, is returned unchanged.
     */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof LocaleString) {
            return value.toString();
        }
        return value;
    }

    /**
     * 两个Map中都有但值不同的属性：key -> [左值, 右值]；无差异时返回空Map
     */
    public static Map<String, List<Object>> entriesDiffering(Map<String, Object> left, Map<String, Object> right) {
        Map<String, List<Object>> diffs = new LinkedHashMap<>(16);
        for (Map.Entry<String, Object> entry : left.entrySet()) {
            String key = entry.getKey();
            // Keys present in only one map are ignored, and two nulls count as equal. Example:
            // left {a=1, b=2} and right {a=1, b=3, c=4} give {b=[2, 3]}.
            if (right.containsKey(key) && !Objects.equals(entry.getValue(), right.get(key))) {
                diffs.put(key, Arrays.asList(entry.getValue(), right.get(key)));
            }
        }
        return diffs;
    }

    /**
     * 比较界面分录与比较单据的分录是否有修改：行数不同、行按entryKey找不到对应行或行内字段不同都算修改
     */
    public static boolean comparePropForEntryGrid(IDataModel model, DynamicObject compareBill, String entryName, String entryKey) {
        DynamicObjectCollection rows = model.getEntryEntity(entryName);
        DynamicObjectCollection compareRows = compareBill.getDynamicObjectCollection(entryName);
        // A different row count is reported as a change at once, so the key matching below only
        // runs on lists of equal size.
        if (rows.size() != compareRows.size()) {
            return true;
        }
        Map<Object, Map<String, Object>> compareMap = new HashMap<>(compareRows.size());
        for (DynamicObject row : compareRows) {
            Map<String, Object> rowMap = dynamicObj2Map(row, true);
            // If two saved rows share a key value, the later row replaces the earlier one in this
            // map.
            compareMap.put(rowMap.get(entryKey), rowMap);
        }
        for (DynamicObject row : rows) {
            Map<String, Object> rowMap = dynamicObj2Map(row, true);
            // A model row whose key value has no saved counterpart counts as a change, and so does
            // any differing non-entry field.
            Map<String, Object> compareRow = compareMap.get(rowMap.get(entryKey));
            if (compareRow == null || !entriesDiffering(rowMap, compareRow).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
