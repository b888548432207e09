/*
 * Stand-in for the platform (kd.bos): a data entity, a bag of property values over its type.
 * A reference (base data) holds the referenced object, or only its id until it is first read; then it is
 * loaded from the stand-in store. get("a.b") walks references.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.EntityStore;

public class DynamicObject extends DataEntityBase {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;
    private Set<String> selected;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicProperty) {
                values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(name);
    }

    private IDataEntityProperty prop(String name) {
        return type.getProperty(name);
    }

    /** The stored value without loading a reference: the object or its id. */
    public Object getRaw(String name) {
        IDataEntityProperty p = prop(name);
        if (p != null) {
            return values.get(p.getName());
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id")) {
            IDataEntityProperty ref = prop(name.substring(0, name.length() - 3));
            if (ref instanceof BasedataProp) {
                Object v = values.get(ref.getName());
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).getRaw(rest);
            }
            if (head != null && "id".equals(rest)) {
                return head;
            }
        }
        return null;
    }

    public Object get(String name) {
        IDataEntityProperty p = prop(name);
        if (p instanceof BasedataProp) {
            Object v = values.get(p.getName());
            if (v == null || v instanceof DynamicObject) {
                return v;
            }
            DynamicObject loaded = EntityStore.load(((BasedataProp) p).getBaseEntityId(), v);
            if (loaded != null) {
                values.put(p.getName(), loaded);
            }
            return loaded;
        }
        if (p instanceof EntryProp) {
            Object v = values.get(p.getName());
            if (v == null) {
                v = new DynamicObjectCollection(((EntryProp) p).getDynamicCollectionItemPropertyType(), this);
                values.put(p.getName(), v);
            }
            return v;
        }
        if (p == null && !values.containsKey(name)) {
            int dot = name.indexOf('.');
            if (dot > 0) {
                Object head = get(name.substring(0, dot));
                if (head instanceof DynamicObject) {
                    return ((DynamicObject) head).get(name.substring(dot + 1));
                }
            }
            return getRaw(name);
        }
        return getRaw(name);
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = prop(name);
        if (p == null) {
            int dot = name.indexOf('.');
            if (dot > 0 && !values.containsKey(name) && get(name.substring(0, dot)) instanceof DynamicObject) {
                ((DynamicObject) get(name.substring(0, dot))).set(name.substring(dot + 1), value);
                return;
            }
            if (name.endsWith("_id") && prop(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
                set(name.substring(0, name.length() - 3), value);
                return;
            }
            values.put(name, value);
            return;
        }
        values.put(p.getName(), convert(p, value));
    }

    private Object convert(IDataEntityProperty p, Object value) {
        if (value == null) {
            return p instanceof DynamicProperty ? ((DynamicProperty) p).getDefaultValue() : null;
        }
        if (p instanceof EntryProp && value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.setParent(this);
            }
            return value;
        }
        if (p instanceof BasedataProp) {
            if (value instanceof DynamicObject) {
                return value;
            }
            Object id = EntityStore.normalizeId(value);
            return isEmptyId(id) ? null : id;
        }
        if (p instanceof DecimalProp) {
            return toBigDecimal(value);
        }
        if (p instanceof LongProp && !(value instanceof Long)) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (p instanceof IntegerProp && !(value instanceof Integer)) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (p instanceof BooleanProp && !(value instanceof Boolean)) {
            return Boolean.parseBoolean(value.toString()) || "1".equals(value.toString());
        }
        if (p instanceof TextProp && !(value instanceof String) && !(value instanceof LocaleString)) {
            return value.toString();
        }
        return value;
    }

    private static boolean isEmptyId(Object id) {
        return id == null || Long.valueOf(0L).equals(id) || "".equals(id);
    }

    static BigDecimal toBigDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number && !(value instanceof Double) && !(value instanceof Float)) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = getRaw(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return 0L;
        }
        return Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        Object v = getRaw(name);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return 0;
        }
        return Integer.parseInt(v.toString().trim());
    }

    public BigDecimal getBigDecimal(String name) {
        return toBigDecimal(getRaw(name));
    }

    public boolean getBoolean(String name) {
        Object v = getRaw(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) getRaw(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The fields a load with a select list filled (null: all); saving writes back only these. */
    public Set<String> getSelected() {
        return selected;
    }

    public void setSelected(Set<String> selected) {
        this.selected = selected;
    }

    /** The names and values held, in property order (stand-in helper for printing and copying). */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.getName() == null ? "" : type.getName()).append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            Object v = e.getValue();
            sb.append(e.getKey()).append('=');
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                sb.append(ref.containsProperty("number") && ref.getRaw("number") != null ? ref.getRaw("number") : ref.getPkValue());
            } else {
                sb.append(v);
            }
        }
        return sb.append('}').toString();
    }
}
