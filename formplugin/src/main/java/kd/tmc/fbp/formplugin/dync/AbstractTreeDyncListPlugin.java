/*
 * Left-tree, right-bill list. Clicking a row in the main list "mainbilllistap" filters
 * "billlistap" down to that row's primary key. Clicking the main list's "billno" hyperlink opens
 * the subclass's edit form as a modal dialog. After data binding, unless the current filter is on
 * "id", the main list is narrowed to the ids that match billlistap's filters, and each list
 * selects its first row if nothing is selected. The form id from getEditFormId is also applied to
 * every bill opened through beforeShowBill.
 */
package kd.tmc.fbp.formplugin.dync;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 动态树形列表，左树右单据
 */
public abstract class AbstractTreeDyncListPlugin extends AbstractListPlugin {

   // 树形主列表标识
   protected static String MAINBILLLIST = "mainbilllistap";

   @Override
   public void registerListener(EventObject e) {
      super.registerListener(e);
      // 增加树形列表事件
      BillList treebilllist = this.getControl(MAINBILLLIST);
      // 增加树形列表单击事件
      treebilllist.addListRowClickListener(new ListRowClickListener() {
         @Override
         public void listRowClick(ListRowClickEvent evt) {
            // This is null when there is no current row, and then the right-hand list keeps its
            // existing filter.
            ListSelectedRow select = evt.getCurrentListSelectedRow();
            if (select != null) {
               Object primaryKey = select.getPrimaryKeyValue();
               // The filter replaces billlistap's filter with an id equality on the clicked key,
               // so the right-hand list shows only the record picked on the left, and then it
               // refreshes.
               BillList billlistap = AbstractTreeDyncListPlugin.this.getControl("billlistap");
               // 获取关联的billlistap过滤
               billlistap.setFilter(new QFilter("id", "=", primaryKey));
               // 刷新列表
               billlistap.refresh();
            }
         }
      });
      treebilllist.addHyperClickListener(new HyperLinkClickListener() {
			@Override
			public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
				String fieldName = hyperLinkClickEvent.getFieldName();
				// Only the "billno" column reacts; any other hyperlink field falls to default and
				// does nothing.
				switch (fieldName) {
				case "billno":
					BillShowParameter parameter = new BillShowParameter();
					parameter.setFormId(AbstractTreeDyncListPlugin.this.getEditFormId());
					BillList billlist = AbstractTreeDyncListPlugin.this.getControl(MAINBILLLIST);
					// The key is taken from the main list's current selected row info, not from
					// the hyperlink event, and the bill opens in edit status.
					parameter.setPkId(billlist.getCurrentSelectedRowInfo().getPrimaryKeyValue());
					parameter.setStatus(OperationStatus.EDIT);
					parameter.getOpenStyle().setShowType(ShowType.Modal);
					AbstractTreeDyncListPlugin.this.getView().showForm(parameter);
					break;

				default:
					break;
				}
			}
		});
   }

   /**
    * This is a pass-through override, so filter handling stays that of the inherited list plugin.
    */
   @Override
   public void filterColumnSetFilter(SetFilterEvent args) {
      super.filterColumnSetFilter(args);
   }

   @Override
   public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
      super.filterContainerBeforeF7Select(args);
   }

   @Override
   public void afterBindData(EventObject e) {
      super.afterBindData(e);
      // getFilterArg inspects this event's source and yields property names only when that source
      // is a BillList.
      initTreeTableEvt(e);
   }

   /**
    * 列表数据填充后执行
    *
    * @param e
    */
   private void initTreeTableEvt(EventObject e) {
      BillList billlistap = this.getControl("billlistap");
      BillList treebilllist = this.getControl(MAINBILLLIST);
      // 获取当前过滤条件的字段
      List<Object> filterArg = getFilterArg(e);
      // 若是id则直接return 无需根据id重新刷新左树
      if (filterArg.contains("id")) return;
      // The row click above sets an "id" filter, so in that case the method returns early and the
      // tree is not rebuilt. billList here is the same control as billlistap.
      BillList billList = this.getControl("billlistap");
      IListModel listModel = billList.getListModel();
      // The cast requires the list model to be a ListModel, and it reads the filter currently
      // applied to the right-hand list.
      FilterParameter filterParameter = ((ListModel) listModel).getFilterParameter();
      if (filterParameter != null) {
         List<QFilter> qFilters = filterParameter.getQFilters();
         // Only ids are queried from the main list's entity, using billlistap's filters. For
         // example, if rows 5 and 9 match, the tree is limited to id in (5, 9), and no match gives
         // an "in" filter over an empty list.
         DynamicObjectCollection treeAll = QueryServiceHelper.query(treebilllist.getEntryEntity(), "id", qFilters.toArray(new QFilter[0]));
			List<Long> ids = treeAll.stream().map(treeRow -> treeRow.getLong("id")).collect(Collectors.toList());
			treebilllist.setFilter(new QFilter("id", "in", ids));
         treebilllist.refresh();
      }
      // 初始化时无选择行，默认选择第一行
      if (treebilllist.getSelectedRows().size() <= 0) {
         treebilllist.selectRows(0);
      }
      if (billlistap.getSelectedRows().size() <= 0) {
         billlistap.selectRows(0);
      }
   }

   /**
    * Collects the property name of each QFilter on the source list, keeping duplicates. The result
    * is empty when the source is not a BillList or has no filter parameter.
    */
   List<Object> getFilterArg(EventObject e) {
      List<Object> objects = new ArrayList<Object>();
      if (e.getSource() instanceof BillList) {
         BillList source = (BillList) e.getSource();
         IListModel listModel = source.getListModel();
         FilterParameter filterParameter = ((ListModel) listModel).getFilterParameter();
         if (filterParameter != null) {
            List<QFilter> qFilters = filterParameter.getQFilters();
            for (QFilter qFilter : qFilters) {
               String property = qFilter.getProperty();
               objects.add(property);
            }
         }
      }
      return objects;
   }

   @Override
   public void beforeShowBill(BeforeShowBillFormEvent e) {
      // The form id is set before super runs, so any bill opened from these lists uses the form
      // from getEditFormId.
      e.getParameter().setFormId(getEditFormId());
      super.beforeShowBill(e);
   }

   /**
    * 获取editForm的表单Id
    */
   protected abstract String getEditFormId();

}
