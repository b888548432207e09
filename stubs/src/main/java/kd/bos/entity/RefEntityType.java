/* Stand-in for the platform (kd.bos): an entity type that other objects refer to, with its name field. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class RefEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    private String nameProperty = "name";

    public RefEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }
}
