/*
 * Lists an entity's fields and lets a user pick among them. getEntityProps reads field metadata
 * and keeps the fields that match the requested property kinds, and initEnumPropItems turns them
 * into the items of a combo box. showSelectProps builds the entity's property tree from a
 * SelectEntityPropParam and opens tmc_selectfield modally with it. The comma-separated string that
 * comes back is parsed in pairs by getSelectPropInfos, and getSelectPropValues reduces it to a
 * comma-joined list of codes.
 */
package kd.tmc.fbp.formplugin.common.selectprop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.tmc.fbp.common.bean.EntityPropInfo;
import kd.tmc.fbp.common.enums.EntityPropTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description：表单属性选择帮助类
 */
public class SelectEntityPropHelper {

    /**
     * 获取实体属性
     */
    public static List<EntityPropInfo> getEntityProps(String entityNumber, boolean includeEntity, EntityPropTypeEnum ... propTypes) {
        List<EntityPropInfo> props = new ArrayList<>(8);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // With includeEntity true, fields of child entities are read too; otherwise only the main
        // entity's own fields are read.
        Map<String, IDataEntityProperty> fieldMap = includeEntity ? entityType.getAllFields() : entityType.getFields();
        ISimpleProperty primaryKey = entityType.getPrimaryKey();
        // The primary key is put into the map so it is offered as well; a field already stored
        // under that name is replaced.
        fieldMap.put(primaryKey.getName(), primaryKey);

        for (Map.Entry<String, IDataEntityProperty> entry : fieldMap.entrySet()) {
            String propCode = entry.getKey();
            IDataEntityProperty property = entry.getValue();
            LocaleString displayName = property.getDisplayName();
            // parentCode is the name of the owning entity or entry, or null for a property with no
            // parent.
            String parentCode = property.getParent() !=null ? property.getParent().getName() : null;
            // Without a display name the field code is shown instead.
            String localeValue = displayName !=null ? displayName.getLocaleValue() : propCode ;

            // When no types are requested, every field, the key included, is listed.
            if (EmptyUtil.isEmpty(propTypes)) {
                props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                continue;
            }

            // A property is added once for each requested type it matches, so listing the same
            // type twice, or requesting several types one property satisfies, yields duplicate
            // entries.
            for (EntityPropTypeEnum propType : propTypes) {
                switch (propType) {
                    case LONG:
                        if (property instanceof LongProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case ENUM:
                        if (property instanceof ComboProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case AMOUNT:
                        if (property instanceof AmountProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case DATE:
                        if (property instanceof DateProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case DATETIME:
                        if (property instanceof DateTimeProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case ORG:
                        if (property instanceof OrgProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case CURRENCY:
                        if (property instanceof CurrencyProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case BASEDATA:
                        if (property instanceof BasedataProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case BILL:
                        if (property instanceof RefBillProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                    case BOOL:
                        if (property instanceof BooleanProp) {
                            props.add(EntityPropInfo.build(parentCode,propCode,localeValue));
                        }
                        break;
                }
            }

        }

        // Entries follow the iteration order of the field map.
        return props;
    }

    /**
     * 选择属性界面
     * @param param SelectEntityPropParam
     */
    public static void showSelectProps(SelectEntityPropParam param) {
        String entityNumber = param.getEntityNumber();
        FormShowParameter showParameter = new FormShowParameter();
        //表单标识
        showParameter.setFormId("tmc_selectfield");
        //MainEntityType
        MainEntityType sourceMainType = EntityMetadataCache.getDataEntityType(entityNumber);
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setCurrentEntity(entityNumber);
        option.setIncludeChildEntity(param.isIncludeEntity());
        // Only physical fields are offered, and primary keys of basedata fields are always
        // included; the remaining options come from the param.
        option.setOnlyPhysicsField(true);
        // Whether entry fields get the entry as a key prefix follows the param, which defaults to
        // true.
        option.setIncludeEntryEntityAsKeyPrefix(param.isIncludeEntryEntityAsKeyPrefix());
        option.setIncludeBDPropPK(true);
        option.setIncludeBDRefProp(param.isIncludeRefProp());
        option.setIncludePKField(param.isIncludePKField());

        TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(sourceMainType, option);
        // The tree travels to the form as JSON under treenodes, and the multi-select flag travels
        // as the string "true" or "false".
        String toJson = SerializationUtils.toJsonString(treeNode);
        showParameter.getCustomParams().put("treenodes", toJson);
        showParameter.getCustomParams().put("ismulti", String.valueOf(param.isMultiSelect()));
        // Closing the modal form triggers the plugin's callback with the given action id.
        showParameter.setCloseCallBack(new CloseCallBack(param.getPlugin(), param.getCallBackActionId()));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        param.getView().showForm(showParameter);
    }

    /**
     * 获取选择的属性值
     */
    public static String getSelectPropValues(String returnData) {
        // Example: "a,A,b,B" becomes the codes of the two parsed infos, joined by a comma.
        return getSelectPropInfos(returnData).stream().map(EntityPropInfo::getCode).collect(Collectors.joining(","));
    }

    /**
     * 获取选择的实体属性信息
     */
    public static List<EntityPropInfo> getSelectPropInfos(String returnData) {
        List<EntityPropInfo> propInfos = new ArrayList<>(8);
        // returnData must hold an even number of comma-separated tokens, and each consecutive pair
        // builds one EntityPropInfo; "a,A,b,B" gives infos from (a,A) and (b,B). An odd count
        // throws ArrayIndexOutOfBoundsException at the last pair.
        String[] fields = returnData.split(",");
        for (int i = 0; i < fields.length; i+=2) {
            propInfos.add(EntityPropInfo.build(fields[i], fields[i + 1]));
        }

        return propInfos;
    }

    /**
     *  将属性信息初始化到下拉框中
     */
    public static void initEnumPropItems(IFormView formView, String entityNumber, String propName,EntityPropTypeEnum ... propTypes) {
        // Only the main entity's fields are used here, since includeEntity is passed as false.
        List<EntityPropInfo> combos = SelectEntityPropHelper.getEntityProps(entityNumber, false, propTypes);
        initEnumPropItems(formView, propName, combos);
    }

    /**
     *  将属性信息初始化到下拉框中
     */
    public static void initEnumPropItems(IFormView formView, String propName, List<EntityPropInfo> combos) {
        List<ComboItem> items = new ArrayList<>();
        combos.forEach(o -> items.add(o.convertComboItem()));
        ComboEdit combo = formView.getControl(propName);
        // The combo's items become exactly these, in the order getEntityProps produced them.
        combo.setComboItems(items);
    }

}
