/* Stand-in for the platform (kd.bos): what a property tree of an entity contains. */
package kd.bos.metadata.treebuilder;

/**
 * This stub drops the setCurrentEntity and setOnlyPhysicsField arguments, while the platform's
 * option keeps them for building the tree.
 */
public class PropTreeBuildOption {
    boolean includeChildEntity;
    boolean includeEntryEntityAsKeyPrefix;
    boolean includeBDPropPK;
    boolean includeBDRefProp;
    boolean includePKField;

    public void setCurrentEntity(String currentEntity) {
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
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
