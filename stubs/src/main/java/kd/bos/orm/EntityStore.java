/*
 * Stand-in for the platform's database of entities: one in-memory store keyed by entity and id. Objects are
 * copied in and out, references are kept as ids. An entity whose metadata names a table is also mirrored to
 * that table in H2 (id in fid, each plain field in f<field>), so that SQL run through DB sees and changes
 * the same records.
 */
package kd.bos.orm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.H2Database;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;

/**
 * Keeps entity records in a static in-memory map per entity name, keyed by ids that normalizeId
 * turns into Long where it can, and returns copies from load and list rather than the stored
 * objects. save gives the object and its entry rows ids from a counter when they have none, and
 * stores a copy in which basedata references are reduced to their ids. When the object has a set
 * of selected properties and a record is already stored, save writes only those properties into
 * the stored record. For a main entity whose alias names a table, save writes the record into H2
 * through mirror, which creates the table and its f-prefixed columns when needed, and delete
 * removes the matching row. DB calls beforeExecute so that t_<entity> tables named in its SQL
 * exist before the statement runs, and afterExecute to copy column values from those tables back
 * into the matching stored records.
 */
public final class EntityStore {
    private static final Map<String, Map<Object, DynamicObject>> DATA = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static final String ENTITY_OBJECT = "bos_entityobject";
    private static final Pattern TABLE = Pattern.compile("\\bt_([a-z0-9_]+)");

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Ids compare as Long when they are numbers (or digit strings), else as text. */
    public static Object normalizeId(Object id) {
        if (id instanceof DynamicObject) {
            return normalizeId(((DynamicObject) id).getPkValue());
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && !((String) id).isEmpty() && ((String) id).chars().allMatch(Character::isDigit)
                && ((String) id).length() < 19) {
            return Long.parseLong((String) id);
        }
        return id;
    }

    private static boolean emptyId(Object id) {
        return id == null || Long.valueOf(0L).equals(id) || "".equals(id);
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Saves a copy of the object, giving it and its entry rows ids when they have none. */
    public static synchronized void save(DynamicObject obj) {
        assignIds(obj);
        String entity = obj.getDataEntityType().getName();
        DynamicObject stored = table(entity).get(normalizeId(obj.getPkValue()));
        DynamicObject copy = copy(obj, true);
        if (obj.getSelected() != null && stored != null) {
            for (String name : obj.getSelected()) {
                stored.getValues().put(name, copy.getValues().get(name));
            }
            copy = stored;
        }
        table(entity).put(normalizeId(obj.getPkValue()), copy);
        mirror(copy);
    }

    private static void assignIds(DynamicObject obj) {
        if (emptyId(normalizeId(obj.getPkValue()))) {
            obj.set("id", nextId());
        }
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        Map<Object, DynamicObject> rows = DATA.get(entity);
        DynamicObject stored = rows == null ? null : rows.get(normalizeId(pk));
        if (stored == null && ENTITY_OBJECT.equals(entity) && pk instanceof String && EntityMetadataCache.exists((String) pk)) {
            // every entity's metadata is itself a record of bos_entityobject, keyed by the entity number
            stored = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY_OBJECT));
            stored.set("id", pk);
            stored.set("number", pk);
            stored.set("name", pk);
        }
        return stored == null ? null : copy(stored, false);
    }

    public static synchronized boolean exists(String entity, Object pk) {
        Map<Object, DynamicObject> rows = DATA.get(entity);
        return rows != null && rows.containsKey(normalizeId(pk));
    }

    /** Copies of all objects of the entity, in the order they were first saved. */
    public static synchronized List<DynamicObject> list(String entity) {
        List<DynamicObject> result = new ArrayList<>();
        Map<Object, DynamicObject> rows = DATA.get(entity);
        if (rows != null) {
            for (DynamicObject stored : rows.values()) {
                result.add(copy(stored, false));
            }
        }
        return result;
    }

    public static synchronized boolean delete(String entity, Object pk) {
        Map<Object, DynamicObject> rows = DATA.get(entity);
        DynamicObject removed = rows == null ? null : rows.remove(normalizeId(pk));
        if (removed != null && removed.getDataEntityType() instanceof MainEntityType) {
            String tableName = ((MainEntityType) removed.getDataEntityType()).getAlias();
            if (tableName != null) {
                sql("delete from " + tableName + " where fid = ?", normalizeId(pk));
            }
        }
        return removed != null;
    }

    public static synchronized void clear() {
        DATA.clear();
    }

    /** A deep copy; with toStore, references become their ids. */
    public static DynamicObject copy(DynamicObject src, boolean toStore) {
        DynamicObject copy = new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            IDataEntityProperty p = src.getDataEntityType().getProperty(e.getKey());
            Object v = e.getValue();
            if (p instanceof EntryProp && v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row, toStore));
                }
                continue;
            }
            if (v instanceof DynamicObject && (toStore || p == null)) {
                v = toStore && p instanceof BasedataProp ? normalizeId(((DynamicObject) v).getPkValue()) : v;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            copy.getValues().put(e.getKey(), v);
        }
        return copy;
    }

    private static void mirror(DynamicObject obj) {
        if (!(obj.getDataEntityType() instanceof MainEntityType)) {
            return;
        }
        MainEntityType type = (MainEntityType) obj.getDataEntityType();
        String tableName = type.getAlias();
        if (tableName == null) {
            return;
        }
        createTable(type);
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp || "id".equals(p.getName())) {
                continue;
            }
            columns.add("f" + p.getName());
            params.add(toColumn(p, obj.getRaw(p.getName())));
        }
        StringBuilder merge = new StringBuilder("merge into " + tableName + " (fid");
        for (String c : columns) {
            merge.append(", ").append(c);
        }
        merge.append(") key (fid) values (?");
        for (int i = 0; i < columns.size(); i++) {
            merge.append(", ?");
        }
        params.add(0, normalizeId(obj.getPkValue()));
        sql(merge.append(')').toString(), params.toArray());
    }

    private static void createTable(MainEntityType type) {
        String tableName = type.getAlias();
        sql("create table if not exists " + tableName + " (fid " + columnType(type.getPrimaryKey()) + " primary key)");
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof EntryProp) && !"id".equals(p.getName())) {
                sql("alter table " + tableName + " add column if not exists f" + p.getName() + " " + columnType(p));
            }
        }
    }

    /** Called by DB before a statement: the tables t_<entity> it names of entities with that table exist. */
    public static synchronized void beforeExecute(String statement) {
        Matcher m = TABLE.matcher(statement.toLowerCase(Locale.ROOT));
        while (m.find()) {
            String entity = m.group(1);
            if (EntityMetadataCache.exists(entity) && m.group().equals(EntityMetadataCache.getDataEntityType(entity).getAlias())) {
                createTable(EntityMetadataCache.getDataEntityType(entity));
            }
        }
    }

    private static String columnType(IDataEntityProperty p) {
        if (p instanceof BasedataProp) {
            String ref = ((BasedataProp) p).getBaseEntityId();
            boolean textKey = ref != null && EntityMetadataCache.exists(ref)
                    && EntityMetadataCache.getDataEntityType(ref).getPrimaryKey() instanceof TextProp;
            return textKey ? "varchar(100)" : "bigint";
        }
        if (p instanceof LongProp) {
            return "bigint";
        }
        if (p instanceof IntegerProp) {
            return "int";
        }
        if (p instanceof DecimalProp) {
            return "decimal(38,10)";
        }
        if (p instanceof DateProp) {
            return "timestamp";
        }
        if (p instanceof BooleanProp) {
            return "char(1)";
        }
        return "varchar(4000)";
    }

    private static Object toColumn(IDataEntityProperty p, Object v) {
        if (v instanceof DynamicObject) {
            v = normalizeId(((DynamicObject) v).getPkValue());
        }
        if (p instanceof BooleanProp) {
            return Boolean.TRUE.equals(v) ? "1" : "0";
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        }
        return v;
    }

    /** Called by DB after a statement: stored objects of the mirrored tables it names take the table's values. */
    public static synchronized void afterExecute(String statement) {
        String lower = statement.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, Map<Object, DynamicObject>> entity : DATA.entrySet()) {
            for (DynamicObject stored : entity.getValue().values()) {
                if (!(stored.getDataEntityType() instanceof MainEntityType)) {
                    break;
                }
                String tableName = ((MainEntityType) stored.getDataEntityType()).getAlias();
                if (tableName == null || !lower.contains(tableName.toLowerCase(Locale.ROOT))) {
                    break;
                }
                readBack(stored, tableName);
            }
        }
    }

    private static void readBack(DynamicObject stored, String tableName) {
        Connection c = H2Database.getConnection();
        try (PreparedStatement ps = c.prepareStatement("select * from " + tableName + " where fid = ?")) {
            ps.setObject(1, normalizeId(stored.getPkValue()));
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return;
                }
                for (IDataEntityProperty p : stored.getDataEntityType().getProperties()) {
                    if (p instanceof EntryProp || "id".equals(p.getName())) {
                        continue;
                    }
                    Object v = rs.getObject("f" + p.getName());
                    if (p instanceof BooleanProp) {
                        v = "1".equals(String.valueOf(v).trim());
                    } else if (v instanceof Timestamp) {
                        v = new Date(((Timestamp) v).getTime());
                    } else if (p instanceof BasedataProp) {
                        v = normalizeId(v);
                    }
                    // a value the statement left alone keeps its own form (a decimal its scale)
                    if (!QFilter.same(stored.getRaw(p.getName()), v)) {
                        stored.set(p.getName(), v);
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void sql(String statement, Object... params) {
        Connection c = H2Database.getConnection();
        try {
            if (params.length == 0) {
                try (Statement st = c.createStatement()) {
                    st.execute(statement);
                }
                return;
            }
            try (PreparedStatement ps = c.prepareStatement(statement)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ps.execute();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
