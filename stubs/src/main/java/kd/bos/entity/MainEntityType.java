/* Stand-in for the platform (kd.bos): the type of a bill or base-data entity, read from JSON metadata. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends RefEntityType {
    private static final long serialVersionUID = 1L;
    private String mainOrg;
    private String alias;

    public MainEntityType(String name) {
        super(name);
    }

    /** The main organisation field of the entity. */
    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    /** The database table of the entity, when it has one in the stand-in's H2 database. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Header fields by name, without the primary key and the entries. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (p != getPrimaryKey() && !(p instanceof EntryProp)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }

    /** Header fields and the fields of every entry, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = getFields();
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp) {
                EntryProp entry = (EntryProp) p;
                for (IDataEntityProperty ep : entry.getDynamicCollectionItemPropertyType().getProperties()) {
                    if (ep != entry.getDynamicCollectionItemPropertyType().getPrimaryKey()
                            && !"seq".equals(ep.getName()) && !(ep instanceof EntryProp)) {
                        fields.put(ep.getName(), ep);
                    }
                }
            }
        }
        return fields;
    }
}
