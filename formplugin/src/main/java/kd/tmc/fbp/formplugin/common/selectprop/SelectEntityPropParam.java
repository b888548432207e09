/*
 * Carries the settings for SelectEntityPropHelper.showSelectProps. That method reads the entity
 * number, view, plugin and callback id to open the field picker and answer its close. It passes
 * the flags into the property tree options. Every setter returns this, so build and the setters
 * chain into one expression. All flags start false except includeEntryEntityAsKeyPrefix, which
 * starts true.
 */
package kd.tmc.fbp.formplugin.common.selectprop;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.tmc.fbp.common.enums.EntityPropTypeEnum;

/**
 * @Description：选择实体属性的参数
 */
public class SelectEntityPropParam {

    /**
     * 实体编号
     */
    private String entityNumber;
    /**
     * 主界面
     */
    private IFormView view;
    /**
     * 回调插件
     */
    private IFormPlugin plugin;
    /**
     * 回调ID
     */
    private String callBackActionId;
    /**
     * 是否包含子实体
     */
    private boolean includeEntity = false;
    /**
     * 是否多选
     */
    private boolean multiSelect = false;
    /**
     * 是否包含引用属性
     */
    private boolean includeRefProp = false;
    /**
     * 是否包含主键
     */
    private boolean includePKField = false;
    /**
     * 是否在业务单据分录字段名加前缀
     */
    private boolean includeEntryEntityAsKeyPrefix = true;


    /**
     * 属性类型
     */
    private EntityPropTypeEnum[] propTypes;


    /**
     * Sets the four values showSelectProps needs; the flags keep their defaults unless a chained
     * setter changes them.
     */
    public static SelectEntityPropParam build(String entityNumber, IFormView view, IFormPlugin plugin, String callBackActionId) {
        return new SelectEntityPropParam().setEntityNumber(entityNumber)
                .setView(view).setPlugin(plugin).setCallBackActionId(callBackActionId);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public SelectEntityPropParam setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
        return this;
    }

    public IFormView getView() {
        return view;
    }


    public SelectEntityPropParam setView(IFormView view) {
        this.view = view;
        return this;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public SelectEntityPropParam setPlugin(IFormPlugin plugin) {
        this.plugin = plugin;
        return this;
    }

    public String getCallBackActionId() {
        return callBackActionId;
    }

    public SelectEntityPropParam setCallBackActionId(String callBackActionId) {
        this.callBackActionId = callBackActionId;
        return this;
    }

    public boolean isIncludeEntity() {
        return includeEntity;
    }

    /**
     * Becomes the child-entity option of the property tree when the picker is shown.
     */
    public SelectEntityPropParam setIncludeEntity(boolean includeEntity) {
        this.includeEntity = includeEntity;
        return this;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Sent to the picker as the ismulti string.
     */
    public SelectEntityPropParam setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public boolean isIncludeRefProp() {
        return includeRefProp;
    }

    /**
     * Becomes setIncludeBDRefProp in the tree options.
     */
    public SelectEntityPropParam setIncludeRefProp(boolean includeRefProp) {
        this.includeRefProp = includeRefProp;
        return this;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    /**
     * Becomes setIncludePKField in the tree options.
     */
    public SelectEntityPropParam setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
        return this;
    }

    public EntityPropTypeEnum[] getPropTypes() {
        return propTypes;
    }

    /**
     * Stores the array reference as given, without copying it.
     */
    public SelectEntityPropParam setPropTypes(EntityPropTypeEnum[] propTypes) {
        this.propTypes = propTypes;
        return this;
    }

    public boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    /**
     * The default is true; setting false builds the tree without the entry prefix on entry field
     * keys.
     */
    public SelectEntityPropParam setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
        return this;
    }
}
