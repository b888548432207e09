/*
 * Stand-in for the platform (kd.bos): the fields of an entity as a tree, from its metadata. The root is
 * the entity; under it the header fields (the key "id" with includePKField), each base-data field with
 * its "<field>.id" (includeBDPropPK) and the header fields of the entity it refers to, "<field>.<name>"
 * (includeBDRefProp); with includeChildEntity each entry and its fields ("<entry>.<field>" with
 * includeEntryEntityAsKeyPrefix). All stand-in fields are physical. Node ids are the field keys, texts the
 * display names.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType entityType, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(null, entityType.getName(), entityType.getName());
        addFields(root, entityType, "", option);
        return root;
    }

    private static void addFields(TreeNode parent, DynamicObjectType type, String prefix, PropTreeBuildOption option) {
        for (IDataEntityProperty p : type.getProperties()) {
            String key = prefix + p.getName();
            if (p instanceof EntryProp) {
                if (option.includeChildEntity) {
                    TreeNode entry = node(parent, key, p);
                    addFields(entry, ((EntryProp) p).getDynamicCollectionItemPropertyType(),
                            option.includeEntryEntityAsKeyPrefix ? p.getName() + "." : "", option);
                }
            } else if (p == type.getPrimaryKey() || "seq".equals(p.getName())) {
                if (option.includePKField && p == type.getPrimaryKey() && prefix.isEmpty()) {
                    node(parent, key, p);
                }
            } else {
                TreeNode field = node(parent, key, p);
                if (p instanceof BasedataProp) {
                    if (option.includeBDPropPK) {
                        field.addChild(new TreeNode(key, key + ".id", "id"));
                    }
                    String ref = ((BasedataProp) p).getBaseEntityId();
                    if (option.includeBDRefProp && EntityMetadataCache.exists(ref)) {
                        for (IDataEntityProperty rp : EntityMetadataCache.getDataEntityType(ref).getFields().values()) {
                            field.addChild(new TreeNode(key, key + "." + rp.getName(), rp.getDisplayName().getLocaleValue()));
                        }
                    }
                }
            }
        }
    }

    private static TreeNode node(TreeNode parent, String key, IDataEntityProperty p) {
        TreeNode node = new TreeNode(parent.getId(), key, p.getDisplayName() == null ? key : p.getDisplayName().getLocaleValue());
        parent.addChild(node);
        return node;
    }
}
