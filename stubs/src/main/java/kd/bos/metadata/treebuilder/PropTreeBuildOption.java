/* Stand-in for the platform (kd.bos): what a property tree of an entity contains. */
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
    String currentEntity;
    boolean includeChildEntity;
    boolean onlyPhysicsField;
    boolean includeEntryEntityAsKeyPrefix;
    boolean includeBDPropPK;
    boolean includeBDRefProp;
    boolean includePKField;

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeBDPropPK(boolean includeBDPropPK) {
        this.includeBDPropPK = includeBDPropPK;
    }

    public void setIncludeBDRefProp(boolean includeBDRefProp) {
        this.includeBDRefProp = includeBDRefProp;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }
}
