/*
 * Adds a change-information tab to a bill or base-data form, and lets any listed change open as a
 * version tab of the same form. On a normal open, initModifyInfo lists the change histories in the
 * modify entry, or hides the tab when there are none or the bill is new. A tab opened with
 * openHistoryId overwrites the page with that history's deserialized snapshot and resets the
 * status. afterBindData then compares the snapshot with the next newer history, falling back to
 * the passed bizBillInfo when there is none. Changed header fields and first- and second-level
 * entry cells are highlighted, and the modify tab is hidden in that version tab.
 */
package kd.tmc.fbp.formplugin.common.billversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractBillVersionTabEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

	// 变更历史单据
	private DynamicObject historyBill;

	// 反序列化还原单据对象
	private DynamicObject deserialBill;

	/**
	 * Columns named here are read from the history record itself; every other column from
	 * getShowFieldProp is read from the deserialized apply bill in dealVsEntryInfo.
	 */
	protected final List<String> hisHeadFields = Arrays.asList("h_id", "h_reason", "h_version", "h_applyid",
			"h_applycreate", "h_applybillno", "h_creator", "h_createtime");

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// A form without the modify grid gets no listener, so hyperLinkClick never fires on it.
		EntryGrid grid = this.getControl(this.getModifyEntryName());
		if (grid != null) {
			grid.addHyperClickListener(this);
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 页签打开，元数据代替当前数据
		if (this.getView().getFormShowParameter().getCustomParams().containsKey("openHistoryId")) {
			this.getView().setFormTitle(getFormTitle());
			// historyBill and deserialBill are kept for afterBindData, which compares them against
			// the next change.
			Long historyId = (Long) this.getView().getFormShowParameter().getCustomParams().get("openHistoryId");
			this.historyBill = BillChangeHistoryHelper.getChangeHistoryById(historyId);
			this.deserialBill = BillChangeHistoryHelper.deserializeBillInfo(historyBill);
			this.coverNowPageInfo();

			String billStatus = "billstatus";
			if (this.isBaseDatabill()) {
				// Base-data forms, detected by their show parameter type, keep their status in
				// "status" rather than "billstatus".
				billStatus = "status";
			}
			this.getModel().setValue(billStatus, BillStatusEnum.SAVE.getValue());
			// 隐藏按钮
			this.getView().setVisible(false, this.getHiddenButton().toArray(new String[] {}));
		}

	}

	private void coverNowPageInfo() {

		// Each entry is emptied and rebuilt from the snapshot's rows. Within a row, only fields
		// that the snapshot row has are copied, and "multilanguagetext" is skipped. Header fields
		// skip names ending in "_id" and "multilanguagetext".
		for (IDataEntityProperty property : this.getModel().getDataEntityType().getProperties()) {
			String prop = property.getName();
			if ((property instanceof EntryProp)) {
				this.getModel().deleteEntryData(prop);
				if (deserialBill.getDataEntityType().getProperties().containsKey(prop)) {
					DynamicObjectCollection entrys = deserialBill.getDynamicObjectCollection(prop);
					for (DynamicObject entry : entrys) {
						DynamicObject addNew = this.getModel().getEntryEntity(prop).addNew();
						for (IDataEntityProperty entryProperty : this.getModel().getEntryEntity(prop).getDynamicObjectType()
								.getProperties()) {
							String entryName = entryProperty.getName();
							if (entry.getDataEntityType().getProperties().containsKey(entryName)
									&& !"multilanguagetext".equals(entryName)) {
								addNew.set(entryName, entry.get(entryName));
							}
						}
					}
				}
			} else if (deserialBill.getDataEntityType().getProperties().containsKey(prop)
					// 单据下分录是不管的
					&& !prop.endsWith("_id")
					// 多语言文本本身就是特例
					&& !prop.equals("multilanguagetext")) {
				
				this.getModel().setValue(prop, deserialBill.get(prop));
				
			}
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		if (this.getView().getFormShowParameter().getCustomParams().containsKey("openHistoryId")) {
			// The snapshot is compared with the next newer change history. When there is none, the
			// bizBillInfo parameter is used instead.
			Pair<Boolean, DynamicObject> pairBill = BillChangeHistoryHelper.getNextChangeHistory(historyBill);
			DynamicObject compare = pairBill.getRight();
			if (compare == null) {
				String bizBillInfo = (String) this.getView().getFormShowParameter().getCustomParams().get("bizBillInfo");
				// bizBillInfo is a Base64-serialized DynamicObject, supplied by hyperLinkClick
				// only for the last list row.
				compare = (DynamicObject) SerializationUtils.deSerializeFromBase64(bizBillInfo);
			}

			// 非分录字段直接处理
			BillChangeHistoryHelper.showChangePropForFormView(deserialBill, compare, this.getView());

			// 分录字段需要动态获取分录gridKey( 默认两层分录 )
			Map<String, String> bizEntryMap = this.getEntryNameAndEntryKey();
			for (Entry<String, String> entry : bizEntryMap.entrySet()) {
				boolean isModify = BillChangeHistoryHelper.showChangePropForEntryGrid(deserialBill, compare, entry.getKey(),
						entry.getValue(), this.getView());
				// Only first-level entries that changed mark their tab page; the second-level loop
				// below highlights cells without any tab message.
				if (isModify) {
					showTabMessage(entry.getKey());
				}
			}

			// 第二层分录
			Map<String, String> secondEntryMap = this.getSecondEntryNameAndEntryKey();
			for (Entry<String, String> entry : secondEntryMap.entrySet()) {
				BillChangeHistoryHelper.showChangePropForEntryGrid(deserialBill, compare, entry.getKey(), entry.getValue(),
						this.getView());
			}
			// 页签打开的界面隐藏变更信息页签
			this.setModifyTabVisible(false);
			// Loading and highlighting should not leave the version tab looking edited.
			this.getModel().setDataChanged(false);

		} else {
			// 初始化变更信息
			initModifyInfo();
		}

	}

	/**
	 * 	分录有修改时，在分录所在的页签上展示修改标识
	 * @param entryName
	 */
	protected void showTabMessage(String entryName) {
		Map<String, String> map = this.getEntryPropAndTabPage();
		if (map != null) {
			// getEntryPropAndTabPage returns null by default, so nothing is marked until a
			// subclass maps entry names to tab page keys.
			String tabPageName = map.get(entryName);
			if (tabPageName != null) {
				TabPage tabPage = this.getControl(tabPageName);
				tabPage.setMessage(ResManager.loadKDString("(有修改)", "AbstractBillVersionTabEdit_0", "tmc-fbp-formplugin"));
			}
		}
	}

	/**
	 *	获取分录影响的页签名称
	 * @return
	 */
	protected Map<String, String> getEntryPropAndTabPage() {
		return null;
	}

	/**
	 * 初始化变更信息
	 */
	protected void initModifyInfo() {
		// A new bill has no id and so no history; the tab is hidden before any query runs.
		if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
			// 新增单据不显示变更信息
			this.setModifyTabVisible(false);
			return;
		}

		// 查询变更信息
		Long pkId = (Long) this.getModel().getValue("id");
		DynamicObject[] historys = BillChangeHistoryHelper.getChangeHistoryByBizId(pkId, getModel().getDataEntityType().getName());
		if (EmptyUtil.isEmpty(historys)) {
			// 无历史信息，隐藏变更信息Tab页签
			this.setModifyTabVisible(false);
			return;
		}
		// 有历史信息，显示变更信息Tab页查询变更信息明细
		this.setModifyTabVisible(true);
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// Rows are rebuilt from scratch on each load, inside beginInit/endInit so the batch is
		// treated as initialization.
		model.deleteEntryData(this.getModifyEntryName());
		TableValueSetter vs = new TableValueSetter();
		model.beginInit();
		List<String> showProps = this.getShowFieldProp();
		LinkedHashMap<String, String> maps = new LinkedHashMap<>(16);
		for (String showProp : showProps) {
			// The grid column is the part before the first ".", and the read key is the second "_"
			// segment. "h_reason" gives column "h_reason" and key "reason"; "h_org.name" gives
			// column "h_org" and key "org.name". The LinkedHashMap keeps insertion order, so row
			// values line up with the added columns.
			vs.addField(showProp.contains(".") ? showProp.substring(0, showProp.indexOf(".")) : showProp);
			String[] split = showProp.split("_");
			maps.put(split[1], showProp);
		}
		dealVsEntryInfo(historys, vs, maps);
		model.batchCreateNewEntryRow(this.getModifyEntryName(), vs);
		model.endInit();
		this.getView().updateView(this.getModifyEntryName());
		this.getModel().setDataChanged(false);
	}

	/**
	 * 	处理变更信息分录
	 * @param historys 变更历史单据
	 * @param vs 需要填充的分录数据集合
	 * @param maps 变更属性Key标识与Val标识
	 */
	protected void dealVsEntryInfo(DynamicObject[] historys, TableValueSetter vs, LinkedHashMap<String, String> maps) {
		for (DynamicObject history : historys) {
			List<Object> addRow = new ArrayList<>(16);
			// Each history's snapshot is deserialized once and serves every non-history column of
			// its row.
			DynamicObject applyBill = BillChangeHistoryHelper.deserializeBillInfo(history);
			for (Entry<String, String> map : maps.entrySet()) {
				String key = map.getKey();
				String value = map.getValue();
				try {
					// For example, "h_reason" is in hisHeadFields, so the value comes from
					// history.get("reason"), while an unlisted column reads applyBill.get(key).
					addRow.add(hisHeadFields.contains(value) ? history.get(key) : applyBill.get(key));
				} catch (Exception e) {
					// A field that cannot be read keeps its column, empty.
					addRow.add(null);
				}
			}
			vs.addRow(addRow.toArray());
		}
	}

	private void setModifyTabVisible(boolean visible) {
		this.getView().setVisible(visible, this.getModifyTabName());
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		String fieldName = evt.getFieldName();
		int rowIndex = evt.getRowIndex();
		// The clicked row carries the h_id and h_applyid values written by dealVsEntryInfo.
		DynamicObject rowData = this.getModel().getEntryEntity(this.getModifyEntryName()).get(rowIndex);
		FormShowParameter showParameter;
		// 不同标准单据内容
		if (this.isBaseDatabill()) {
			showParameter = new BaseShowParameter();
		} else {
			showParameter = new BillShowParameter();
		}
		// 页签打开当前单据，数据源加上变更历史id
		if (this.getClickVersion().equals(fieldName)) {
			((BillShowParameter) showParameter).setPkId(this.getModel().getValue("id"));
			((BillShowParameter) showParameter).setFormId(this.getModel().getDataEntityType().getName());
			((BillShowParameter) showParameter).getOpenStyle().setShowType(ShowType.MainNewTabPage);
			((BillShowParameter) showParameter).setCustomParam("openHistoryId", rowData.getLong("h_id"));
			((BillShowParameter) showParameter).setStatus(OperationStatus.EDIT);
			// 传入最后一条历史变更信息的最初版本业务单据
			if (rowIndex + 1 == this.getModel().getEntryEntity(this.getModifyEntryName()).size()) {
				((BillShowParameter) showParameter).setCustomParam("bizBillInfo", this.getBizBillInfo());
			}
			this.getView().showForm(showParameter);
		} else if (this.getClickApplyNo().equals(fieldName)) {// 打开变更申请单
			((BillShowParameter) showParameter).setFormId(this.getApplyBillEntity());
			((BillShowParameter) showParameter).setPkId(rowData.getLong("h_applyid"));
			((BillShowParameter) showParameter).getOpenStyle().setShowType(ShowType.MainNewTabPage);
			((BillShowParameter) showParameter).setStatus(OperationStatus.EDIT);
			this.getView().showForm(showParameter);
		}
		
	}

	/**
	 *	是否是标准的Base单据布局
	 * @return
	 */
	private boolean isBaseDatabill() {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		return formShowParameter instanceof BaseShowParameter;
	}
	
	/**
	 *	变更申请单实体标识
	 * @return
	 */
	protected abstract String getApplyBillEntity();

	 /**
	  *	 分录对应变更的KEY（entryName-entryKey）
	 * @return
	 */
	protected abstract Map<String, String> getEntryNameAndEntryKey();
	
	 /**
	  *	 分录对应变更的KEY（entryName2-entryKey2）
	 * @return
	 */
	protected Map<String, String> getSecondEntryNameAndEntryKey() {
		 // The default is an empty map, so the second-level highlighting loop in afterBindData
		 // does nothing unless a subclass overrides this.
		 return new HashMap<>(16);
	}
	

	/**
	 *	变更信息页签标识
	 * @return
	 */
	protected abstract String getModifyTabName();

	/**
	 *	变更信息分录标识
	 * @return
	 */
	protected abstract String getModifyEntryName();

	/**
	 *	变更信息需显示的属性(以分录打头，这是个固定规范)
	 * @return
	 */
	protected abstract List<String> getShowFieldProp();

	/**
	 * 打开单据版本
	 * @return
	 */
	protected abstract String getClickVersion();

	/**
	 * 打开变更申请单名称
	 * @return
	 */
	protected abstract String getClickApplyNo();

	/**
	 * 隐藏的按钮
	 * @return
	 */
	protected abstract List<String> getHiddenButton();
	
	/**
	 * 表单标题
	 * @return
	 */
	protected abstract LocaleString getFormTitle();
	
	/**
	 * 标准单据的业务单据内容定制
	 * @return
	 */
	protected abstract String getBizBillInfo();

}
