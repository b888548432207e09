/*
 * Stand-in for the platform's ORM queries, run in Java over the stand-in store: filters, order, top, the
 * select list of loaded objects, and the flat rows of a query (one row per entry row when entry fields are
 * selected; references give their ids, dotted paths walk references).
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public final class ObjectQuery {
    /** An object with, when entry fields are read, the entry row in hand. */
    private static final class Candidate {
        final DynamicObject obj;
        final String entry;
        final DynamicObject row;

        Candidate(DynamicObject obj, String entry, DynamicObject row) {
            this.obj = obj;
            this.entry = entry;
            this.row = row;
        }

        Object value(String path) {
            if (entry != null && path.startsWith(entry + ".")) {
                return row == null ? null : valueOf(row, path.substring(entry.length() + 1));
            }
            if (entry != null && path.equals(entry)) {
                return row == null ? null : row.getPkValue();
            }
            return valueOf(obj, path);
        }
    }

    /** The value of a path for comparing and for flat rows: references give ids, entries give lists. */
    public static Object valueOf(DynamicObject obj, String path) {
        if (obj == null || path == null) {
            return null;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        IDataEntityProperty p = obj.getDataEntityType().getProperty(head);
        if (dot < 0) {
            if (p instanceof BasedataProp) {
                Object raw = obj.getRaw(head);
                return raw instanceof DynamicObject ? EntityStore.normalizeId(((DynamicObject) raw).getPkValue()) : raw;
            }
            if (p instanceof EntryProp) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject row : obj.getDynamicObjectCollection(head)) {
                    ids.add(row.getPkValue());
                }
                return ids;
            }
            return obj.get(path);
        }
        if (p == null && obj.containsProperty(path)) {
            return obj.get(path);
        }
        String rest = path.substring(dot + 1);
        if (p instanceof EntryProp) {
            List<Object> values = new ArrayList<>();
            for (DynamicObject row : obj.getDynamicObjectCollection(head)) {
                Object v = valueOf(row, rest);
                if (v instanceof List) {
                    values.addAll((List<?>) v);
                } else {
                    values.add(v);
                }
            }
            return values;
        }
        if (p instanceof BasedataProp && "id".equals(rest)) {
            return valueOf(obj, head);
        }
        Object next = obj.get(head);
        return next instanceof DynamicObject ? valueOf((DynamicObject) next, rest) : null;
    }

    private static String entryOf(DynamicObjectType type, Iterable<String> paths) {
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            String head = path.contains(".") ? path.substring(0, path.indexOf('.')) : path;
            if (type.getProperty(head) instanceof EntryProp) {
                return type.getProperty(head).getName();
            }
        }
        return null;
    }

    private static boolean test(Candidate c, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(c::value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Candidates that pass the filters, ordered; one per entry row when rowEntry is given. */
    private static List<Candidate> select(String entity, QFilter[] filters, String orderBy, int top, String rowEntry) {
        List<Candidate> result = new ArrayList<>();
        for (DynamicObject obj : EntityStore.list(entity)) {
            if (rowEntry != null) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(rowEntry);
                if (rows.isEmpty()) {
                    Candidate c = new Candidate(obj, rowEntry, null);
                    if (test(c, filters)) {
                        result.add(c);
                    }
                }
                for (DynamicObject row : rows) {
                    Candidate c = new Candidate(obj, rowEntry, row);
                    if (test(c, filters)) {
                        result.add(c);
                    }
                }
            } else if (test(new Candidate(obj, null, null), filters)) {
                result.add(new Candidate(obj, null, null));
            }
        }
        sort(result, orderBy);
        if (top >= 0 && result.size() > top) {
            return new ArrayList<>(result.subList(0, top));
        }
        return result;
    }

    private static void sort(List<Candidate> candidates, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        String[] keys = orderBy.split(",");
        candidates.sort((a, b) -> {
            for (String key : keys) {
                String[] parts = key.trim().split("\\s+");
                boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
                int c = QFilter.order(first(a.value(parts[0])), first(b.value(parts[0])));
                if (c != 0) {
                    return desc ? -c : c;
                }
            }
            return 0;
        });
    }

    private static Object first(Object v) {
        if (v instanceof List) {
            return ((List<?>) v).isEmpty() ? null : ((List<?>) v).get(0);
        }
        return v;
    }

    private static List<String[]> columns(String selectFields) {
        List<String[]> columns = new ArrayList<>();
        if (selectFields == null) {
            return columns;
        }
        for (String field : selectFields.split(",")) {
            String f = field.trim();
            if (f.isEmpty()) {
                continue;
            }
            String[] parts = f.split("(?i)\\s+as\\s+|\\s+");
            columns.add(new String[]{parts[0], parts.length > 1 ? parts[1] : parts[0]});
        }
        return columns;
    }

    /** Flat rows: one per object, or per entry row when the select list reads an entry. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType(entity);
        List<String[]> columns = columns(selectFields);
        List<String> paths = new ArrayList<>();
        for (String[] c : columns) {
            paths.add(c[0]);
        }
        String rowEntry = entryOf(entityType, paths);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String[] c : columns) {
            FieldProp p = new FieldProp();
            p.setName(c[1]);
            rowType.addProperty(p);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Candidate c : select(entity, filters, orderBy, -1, rowEntry)) {
            DynamicObject row = new DynamicObject(rowType);
            for (String[] col : columns) {
                row.getValues().put(col[1], first(c.value(col[0])));
            }
            result.add(row);
            if (top >= 0 && result.size() >= top) {
                break;
            }
        }
        return result;
    }

    /** Loaded objects; a select list keeps only the fields it names (and the id), the rest are left empty. */
    public static List<DynamicObject> load(String entity, String selectProps, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        Set<String> keep = keptFields(selectProps);
        for (Candidate c : select(entity, filters, orderBy, top, null)) {
            result.add(keep == null ? c.obj : subset(c.obj, keep));
        }
        return result;
    }

    private static Set<String> keptFields(String selectProps) {
        if (selectProps == null || selectProps.trim().isEmpty() || "*".equals(selectProps.trim())) {
            return null;
        }
        Set<String> keep = new HashSet<>();
        keep.add("id");
        for (String[] c : columns(selectProps)) {
            String path = c[0];
            keep.add(path.contains(".") ? path.substring(0, path.indexOf('.')) : path);
        }
        return keep;
    }

    private static DynamicObject subset(DynamicObject obj, Set<String> selected) {
        Set<String> keep = new HashSet<>(selected);
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            // a field of an entry's rows in the select list loads that entry
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperties().stream()
                    .anyMatch(f -> !"id".equals(f.getName()) && selected.contains(f.getName()))) {
                keep.add(p.getName());
            }
        }
        Map<String, Object> values = new LinkedHashMap<>(obj.getValues());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!keep.contains(e.getKey())) {
                IDataEntityProperty p = obj.getDataEntityType().getProperty(e.getKey());
                obj.getValues().put(e.getKey(), p instanceof EntryProp ? null : nullValue(p));
            }
        }
        obj.setSelected(keep);
        return obj;
    }

    private static Object nullValue(IDataEntityProperty p) {
        return p instanceof DynamicProperty ? ((DynamicProperty) p).getDefaultValue() : null;
    }

    /** Objects by id, keyed by id, in store order. */
    public static Map<Object, DynamicObject> byId(List<DynamicObject> objects) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : objects) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }
}
