/*
 * Base list plugin that, during initialization, binds the "filtercontainerap" filter container to
 * the entity named by the subclass's getEntityName. It also routes the container's init and search
 * events back into the inherited list-plugin handlers. The entity id is kept in the page cache
 * under KEY_FORMID, and getFormId reads it back from there. Subclasses supply getEntityName and
 * fillPageData. Helpers return the ids of the rows ticked in the "entryentity" grid, or rebuild a
 * QFilter list from a JSON string cached under "qfilters".
 */
package kd.tmc.fbp.formplugin.dync;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.ControlContext;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 动态通用单据列表
 */
public abstract class AbstractTmcDyncListPlugin extends AbstractListPlugin {

   /**
    * This is an instance field, not a constant, and it is the page-cache key that both setFormId
    * and getFormId use.
    */
   protected String KEY_FORMID="formId";

   @Override
   public void initialize() {
      super.initialize();
      // getEntityName is called on the subclass during initialization, so it must not depend on
      // state that is set later.
      initCommonFilter();
   }

   public void setFormId(String formId){
      this.getPageCache().put(KEY_FORMID,formId);
   }

   public String getFormId(){
      return this.getPageCache().get(KEY_FORMID);
   }

   /**
    * 初始化通用过滤条件
    */
   private void initCommonFilter() {
      //单据标识
      this.setFormId(this.getEntityName());
      //设置条件容器
      FilterContainer filterContainer = this.getControl("filtercontainerap");
      // This reads back the value that setFormId has just cached, so the container is bound to the
      // subclass's entity name.
      filterContainer.setBillFormId(this.getFormId());
      filterContainer.setContext(new ControlContext());

      // These lambdas wrap the raw control events in the Args types that the inherited
      // AbstractListPlugin handlers expect, via filterContainerInit and filterSearchClickEvent
      // below.
      filterContainer.addFilterContainerInitListener(event ->
         filterContainerInit(event));
      filterContainer.addSearchClickListener(event ->
         filterSearchClickEvent(event));

      // These method references point at the inherited list-plugin handlers, which subclasses can
      // override.
      filterContainer.addSetFilterListeners(this::filterColumnSetFilter);
      filterContainer.addBeforeF7SelectListener(this::filterContainerBeforeF7Select);
   }


   public void filterSearchClickEvent(SearchClickEvent event) {
      FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(event);
      super.filterContainerSearchClick(args);
   }
   public void filterContainerInit(FilterContainerInitEvent event) {
      FilterContainerInitArgs args = new FilterContainerInitArgs(event);
      super.filterContainerInit(args);
   }

   /**
    * 填充页面数据
    */
   protected abstract void fillPageData();

   /**
    * 获取实体编号
    */
   protected abstract String getEntityName();

   //返回勾选的数据
   protected List<Long> getSelectedIdList() {
      EntryGrid entry = this.getControl("entryentity");
      int[] rows = entry.getSelectRows();
      if (rows == null || rows.length == 0) {
         // When nothing is ticked, a tip is shown and null is returned instead of an empty list,
         // so callers must check for null.
         getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AbstractTmcDyncListPlugin_0", "tmc-fbp-formplugin", new Object[0]));
         return null;
      }
      // The ids follow the order of the selected row indexes, and the cast requires each row's
      // "id" value to be a Long.
      List<Long> idList = new ArrayList<>(rows.length);
      for (int index : rows) {
         idList.add((Long) this.getModel().getValue("id", index));
      }
      return idList;
   }

   /**
    * 从页面缓存中拿列表查询条件
    */
   protected List<QFilter> getQFilterFromPagCache() {
      String qfiltersStr = this.getPageCache().get("qfilters");
      // A missing or empty cached string gives null, not an empty list.
      if(EmptyUtil.isEmpty(qfiltersStr)){
         return null;
      }
      // The cached value is a JSON array of strings, each one a serialized QFilter; for example,
      // two entries give two filters in the same order.
      List<String> fromJsonStringToList = SerializationUtils.fromJsonStringToList(qfiltersStr, String.class);
      List<QFilter> filters = new ArrayList<>(fromJsonStringToList.size());
      for(String qfilterStr : fromJsonStringToList){
         QFilter qfilter = QFilter.fromSerializedString(qfilterStr);

         filters.add(qfilter);
      }

      return filters;
   }

}
