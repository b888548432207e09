/*
 * Stand-in for the platform (kd.bos): entity metadata. Each entity is described by a plain JSON file,
 * metadata/<entity>.json on the classpath, or registered at run time (the example's input does that):
 * {"name": "gm_guaranteeuse", "table": "t_gm_guaranteeuse", "mainOrg": "org", "nameProperty": "name",
 *  "fields": {"billno": "text|单据编号", "org": "*org", "gcontract": "basedata:gm_guaranteecontract",
 *             "return_entry": {"e_returnamount": "amount"}}}
 * Field kinds: text, long, int, decimal, amount, date, datetime, boolean, combo, basedata:<entity>,
 * bill:<entity>, org, currency, mulbasedata:<entity> (rows whose "fbasedataid" holds a picked object); an
 * object is an entry with its own fields. "|" is followed by the display
 * name, a leading "*" marks a must-input field. Every entity and entry row has the long key "id" ("pkType":
 * "text" makes it a text key); rows also have "seq".
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            type = loadFromClasspath(entityName);
            if (type == null) {
                throw new KDBizException("Entity metadata not found: " + entityName);
            }
            TYPES.put(entityName, type);
        }
        return type;
    }

    /** True when metadata of the entity is known, registered or on the classpath. */
    public static boolean exists(String entityName) {
        if (TYPES.containsKey(entityName)) {
            return true;
        }
        MainEntityType type = loadFromClasspath(entityName);
        if (type != null) {
            TYPES.put(entityName, type);
        }
        return type != null;
    }

    /** Registers (or replaces) the metadata of one entity from its JSON description. */
    public static MainEntityType register(String json) {
        MainEntityType type = parse(JSON.parseObject(json, Feature.OrderedField));
        TYPES.put(type.getName(), type);
        return type;
    }

    private static MainEntityType loadFromClasspath(String entityName) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
                .getResourceAsStream("metadata/" + entityName + ".json")) {
            if (in == null) {
                return null;
            }
            return parse(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new KDBizException("Entity metadata unreadable: " + entityName);
        }
    }

    private static MainEntityType parse(JSONObject json) {
        MainEntityType type = new MainEntityType(json.getString("name"));
        type.setAlias(json.getString("table"));
        type.setMainOrg(json.getString("mainOrg"));
        if (json.containsKey("nameProperty")) {
            type.setNameProperty(json.getString("nameProperty"));
        }
        addFields(type, json.getJSONObject("fields"), false);
        if ("text".equals(json.getString("pkType"))) {
            // an entity keyed by text, such as the entity objects keyed by their number
            TextProp pk = new TextProp();
            pk.setName("id");
            type.addProperty(pk);
            type.setPrimaryKey(pk);
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields, boolean entry) {
        LongProp pk = new LongProp();
        pk.setName("id");
        type.addProperty(pk);
        type.setPrimaryKey(pk);
        if (entry) {
            type.addProperty(prop("seq", "int"));
        }
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof JSONObject) {
                EntryProp entryProp = new EntryProp();
                entryProp.setName(field.getKey());
                entryProp.setDisplayName(new LocaleString(field.getKey()));
                DynamicObjectType rowType = new DynamicObjectType(field.getKey());
                addFields(rowType, (JSONObject) field.getValue(), true);
                entryProp.setItemType(rowType);
                type.addProperty(entryProp);
            } else {
                type.addProperty(prop(field.getKey(), String.valueOf(field.getValue())));
            }
        }
    }

    private static DynamicProperty prop(String name, String spec) {
        String kind = spec;
        String display = null;
        int bar = spec.indexOf('|');
        if (bar >= 0) {
            kind = spec.substring(0, bar);
            display = spec.substring(bar + 1);
        }
        boolean mustInput = kind.startsWith("*");
        if (mustInput) {
            kind = kind.substring(1);
        }
        String ref = null;
        int colon = kind.indexOf(':');
        if (colon >= 0) {
            ref = kind.substring(colon + 1);
            kind = kind.substring(0, colon);
        }
        DynamicProperty prop;
        switch (kind) {
            case "long":
                prop = new LongProp();
                break;
            case "int":
                prop = new IntegerProp();
                break;
            case "decimal":
                prop = new DecimalProp();
                break;
            case "amount":
                prop = new AmountProp();
                break;
            case "date":
                prop = new DateProp();
                break;
            case "datetime":
                prop = new DateTimeProp();
                break;
            case "boolean":
                prop = new BooleanProp();
                break;
            case "combo":
                prop = new ComboProp();
                break;
            case "basedata":
                prop = new BasedataProp();
                ((BasedataProp) prop).setBaseEntityId(ref);
                break;
            case "bill":
                prop = new RefBillProp();
                ((BasedataProp) prop).setBaseEntityId(ref);
                break;
            case "org":
                prop = new OrgProp();
                ((BasedataProp) prop).setBaseEntityId(ref == null ? "bos_org" : ref);
                break;
            case "mulbasedata":
                prop = new MulBasedataProp();
                DynamicObjectType rowType = new DynamicObjectType(name);
                addFields(rowType, new JSONObject().fluentPut("fbasedataid", "basedata:" + ref), true);
                ((MulBasedataProp) prop).setItemType(rowType);
                ((MulBasedataProp) prop).setBaseEntityId(ref);
                break;
            case "currency":
                prop = new CurrencyProp();
                ((BasedataProp) prop).setBaseEntityId(ref == null ? "bd_currency" : ref);
                break;
            default:
                prop = new TextProp();
        }
        prop.setName(name);
        prop.setMustInput(mustInput);
        prop.setDisplayName(new LocaleString(display == null ? name : display));
        return prop;
    }
}
