/*
 * Shows a read-only change-history list for a bill, and opens a saved earlier version of that bill
 * in its own tab. beforeBindData checks for an openHistoryId custom parameter. When one is
 * present, it loads that change record, unpacks its stored snapshot and writes the snapshot over
 * the bill on the page. The loaded record is kept in historyBill so that afterBindData can
 * highlight the fields and entry cells it lists as changed. afterBindData also queries the audited
 * change bills and fills the history grid. Clicking a link in that grid opens either a version tab
 * or the change bill.
 */
package kd.tmc.fbp.formplugin.common.billversion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 单据变更历史
 * 	将页签指定为本插件，重写相应的抽象方法即可
 * 
 */
public abstract class AbstractBillHistoryTabEdit extends AbstractFormPlugin implements HyperLinkClickListener {

	// 变更历史单据
	private DynamicObject historyBill;
	// 反序列化还原单据对象
	protected DynamicObject deserialBill;



	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// A form without the history grid gets no listener, so hyperLinkClick never fires on it.
		EntryGrid grid = this.getControl(this.getHistoryEntryName());
		if (grid != null) {
			grid.addHyperClickListener(this);
		}
	}
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		//页签打开，元数据代替当前数据
		Long historyId = (Long) this.getView().getFormShowParameter().getCustomParams().get("openHistoryId");
		// Only hyperLinkClick sets openHistoryId. The order below is needed: the snapshot is read
		// from historyBill, and the page is overwritten from deserialBill.
		if (EmptyUtil.isNoEmpty(historyId)) {
			
			this.historyBill = this.getHistoryBill(historyId);
			this.deserialBill = this.deserializeBillInfo(historyBill);
			this.coverNowPageInfo(deserialBill);
			this.getView().setFormTitle(getFormTitle());
			// 隐藏按钮
			this.getView().setVisible(false, this.getHiddenButton().toArray(new String[] {}));
			// 禁用属性
			this.getView().setEnable(Boolean.valueOf(false), this.getUnEnAblePaops().toArray(new String[] {}));
			
		}
		
		String source = (String) this.getView().getFormShowParameter().getCustomParams().get("source");
		// Any non-empty "source" parameter resets the status to the SAVE value, whether or not a
		// version is being shown.
		if (EmptyUtil.isNoEmpty(source)) {
			this.getModel().setValue("billstatus", BillStatusEnum.SAVE.getValue());
		}
		
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		// 就单据信息脱敏处理
		this.setDesensitizeValue();
		
		// Rows come oldest first by modifytime, so a row's position in the list is the version
		// number that genSerialNumber formats.
		DynamicObjectCollection chgHistorys = QueryServiceHelper.query(this.getChgBillEntity(),
				this.getSelectFields(), this.getQFilters(), "modifytime asc");
		this.fillHistoryEntry(chgHistorys);
		
		//如果是打开变更历史，标识变更的字段
		Long historyId = (Long) this.getView().getFormShowParameter().getCustomParams().get("openHistoryId");
		if (EmptyUtil.isNoEmpty(historyId)) {
			// Depends on beforeBindData having stored historyBill for the same openHistoryId. Each
			// entryentity row names one changed field, and also its entry when the field belongs
			// to an entry.
			DynamicObjectCollection chgEntrys = historyBill.getDynamicObjectCollection("entryentity");
			this.showChangeProps(chgEntrys);
			// Overwriting and highlighting should not leave the form looking edited.
			this.getModel().setDataChanged(false);
		}
	}
	
	
	private void showChangeProps(DynamicObjectCollection chgEntrys) {
		for (DynamicObject chgEntry : chgEntrys) {
			String entryName = chgEntry.getString("entryname");
			String fieldName = chgEntry.getString("fieldname");
			// An empty entryname marks a header field, whose control font colour ("fc") is set to
			// red.
			if (EmptyUtil.isEmpty(entryName)) {
				// 非分录字段端，设置字体颜色
				HashMap<String, Object> fieldMap = new HashMap<>();
				fieldMap.put("fc", "#fb2323");
				this.getView().updateControlMetadata(fieldName, fieldMap);
				continue;
			}
			
			// 分录字段段，批量设置单元格字体颜色
			String srcEntrySeq = chgEntry.getString("srcentryid");
			AbstractGrid grid = this.getView().getControl(entryName);
			// 设置单元格字体颜色
			List<CellStyle> csList = new ArrayList<>();
			CellStyle cs = new CellStyle();
			cs.setBackColor("#ffffff");
			cs.setForeColor("#fb2323");
			cs.setFieldKey(fieldName);
			// srcentryid is read as a 1-based row number, so "3" styles grid row 2. Each changed
			// cell is sent in its own one-element list.
			int rowIndex = Integer.parseInt(srcEntrySeq) - 1;
			cs.setRow(rowIndex);
			csList.add(cs);
			// 调用接口，设置单元格字体颜色
			grid.setCellStyle(csList);
			
		}
		
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		String fieldName = evt.getFieldName();
		int rowIndex = evt.getRowIndex();
		// The clicked row carries the chgbillid that fillEntryData stored.
		DynamicObject rowData = this.getModel().getEntryEntity(this.getHistoryEntryName()).get(rowIndex);
		BillShowParameter showParameter = new BillShowParameter();
		//页签打开当前单据，数据源加上变更历史id
		if (this.getClickVersion().equals(fieldName)) {
			showParameter.setPkId(this.getModel().getValue("id"));
			showParameter.setFormId(this.getModel().getDataEntityType().getName());
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setCustomParam("openHistoryId", rowData.getLong("chgbillid"));
			showParameter.setStatus(OperationStatus.VIEW);
			this.getView().showForm(showParameter);
		} else if (this.getClickChgNo().equals(fieldName)) {
			// The change-number link opens the change bill itself by its id.
			showParameter.setFormId(this.getChgBillEntity());
			showParameter.setPkId(rowData.getLong("chgbillid"));
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setStatus(OperationStatus.VIEW);
			this.getView().showForm(showParameter);
		}
		
	}

	/**
	 * 	填充变更历史分录
	 * @param chgHistorys 变更历史单据
	 */
	private void fillHistoryEntry(DynamicObjectCollection chgHistorys) {
		List<Map<String, Object>> historyEntryList = new ArrayList<>(chgHistorys.size());
		int idx = 0;
		for (DynamicObject history : chgHistorys) {
			
			Map<String, Object> entry = this.fillEntryData(history, idx++);
			historyEntryList.add(entry);
		}
		// 填充数据
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// The dirty flag is saved here and restored at the end, and the fill runs inside
		// beginInit/endInit. Loading display-only history rows therefore does not mark the bill as
		// modified.
		boolean dataChanged = this.getModel().getDataChanged();
		model.beginInit();
		TmcViewInputHelper.batchFillEntity(this.getHistoryEntryName(), model, historyEntryList);
		model.endInit();
		this.getView().updateView(this.getHistoryEntryName());
		this.getModel().setDataChanged(dataChanged);
	}
	
	/**
	 * 	填充变更历史分录数据
	 * @param history 变更历史单据
	 * @param idx 当前循环序号
	 * @return entryKey->FIELD Map
	 */
	protected Map<String, Object> fillEntryData(DynamicObject history, int idx) {
		// Subclasses may override this; the keys must match field names of the history entry. The
		// version label is the source bill number plus a padded position: "B001" at idx 2 gives
		// "B001-0003".
		Map<String, Object> entry = new HashMap<String, Object>(16);
		String srcBillNo = history.getString("srcbillno");
		entry.put("chgversion", srcBillNo + "-" + this.genSerialNumber(idx));
		String bgBillNo = history.getString("billno");
		entry.put("chglastupdatetime", history.getDate("modifytime"));
		entry.put("chgcreator", history.getLong("creator"));
		entry.put("chglastupdator", history.getLong("modifier"));
		entry.put("chgbillno", bgBillNo);
		entry.put("chgbillid", history.getLong("id"));
		return entry;
	}
	
	/**
	 * 	产生序列号（4位数字，不足左边补零）
	 * @param idx 序号
	 * @return 4位数字的序列号
	 */
	private String genSerialNumber(int idx) {
		// The position is idx+1, left-padded with zeros to four digits: idx 0 gives "0001" and idx
		// 11 gives "0012". Five or more digits are left unpadded.
		String seq = idx == 0 ? "1" : String.valueOf(idx + 1);
		StringBuilder number = new StringBuilder(seq);
		for (int index = number.length(); index < 4; index++) {
			number.insert(0, "0");
		}
		return number.toString();
	}

	/**
	 *	根据单据类型查询变更历史单据查询字段
	 * @return 以逗号分割的字段
	 */
	protected String getSelectFields() {
		return "id,billno,modifier,modifytime,creator,srcbillno";
	}

	/**
	 *	根据单据类型查询变更历史单据过滤条件
	 * @return 过滤条件数组
	 */
	protected QFilter[] getQFilters() {
		// The primary key is cast to long, and srcbillpk is compared against its string form.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		long billPk = (long) dataEntity.getPkValue();
		String entityName = dataEntity.getDataEntityType().getName();
		QFilter filter = new QFilter("srcbillpk", "=", String.valueOf(billPk));
		filter.and("srcbilltype", "=", entityName);
		filter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		
		// In a version tab, only changes made before that version are listed, which is why the
		// history record is loaded again here for its modifytime.
		Long historyId = (Long) this.getView().getFormShowParameter().getCustomParams().get("openHistoryId");
		if (EmptyUtil.isNoEmpty(historyId)) {
			DynamicObject historyBill = this.getHistoryBill(historyId);
			Date modifyTime = historyBill.getDate("modifytime");
			filter.and("modifytime", "<", modifyTime);
		}
		
		return new QFilter[] {filter};
	}

	/**
	 *	获取指定id的变更历史单据
	 * @param historyId 变更历史id
	 * @return 变更历史单据
	 */
	private DynamicObject getHistoryBill(Long historyId) {
		// Only getChgSelectFields is loaded. Callers read modifytime, beforechginfo_tag and
		// entryentity (with entryname, fieldname and srcentryid), so those fields must be among
		// them.
		return TmcDataServiceHelper.loadSingle(this.getChgBillEntity(), this.getChgSelectFields(),
				new QFilter[] { new QFilter("id", "=", historyId) });
	}
	
	/**
	 * 	反序列化变更历史单据内容
	 * @param historyBill 变更历史单据
	 * @return 相应的单据对象
	 */
	private DynamicObject deserializeBillInfo(DynamicObject historyBill) {
		try {
			// The snapshot is gzip-compressed text that unpacks to a Base64-serialized
			// DynamicObject. An IOException becomes a KDBizException carrying the same message.
			String billinfoJson = historyBill.getString("beforechginfo_tag");
			String uncompress = GzipUtils.uncompress(billinfoJson, "UTF-8");
			return (DynamicObject) SerializationUtils.deSerializeFromBase64(uncompress);
		} catch (IOException e) {
			throw new KDBizException(e.getMessage());
		}
	}
	
	/**
	 * 	当前单据信息覆盖页签信息（分录完全覆盖）
	 * @param deserialBill 变更历史单据内容
	 */
	private void coverNowPageInfo(DynamicObject deserialBill) 
	{
		// The loop walks the current form's properties, so any field that exists only in the
		// snapshot is ignored.
		for (IDataEntityProperty property : this.getModel().getDataEntityType().getProperties()) 
		{
			String prop = property.getName();
			if ((property instanceof EntryProp)) 
			{
				// Each entry is emptied first, so an entry that is absent from the snapshot is
				// left with no rows.
				this.getModel().deleteEntryData(prop);
				if (deserialBill.getDataEntityType().getProperties().containsKey(prop)) 
				{
					DynamicObjectCollection entrys = deserialBill.getDynamicObjectCollection(prop);
					for (DynamicObject entry : entrys) 
					{
						DynamicObject addNew = this.getModel().getEntryEntity(prop).addNew();
						for (IDataEntityProperty entryProperty : this.getModel().getEntryEntity(prop).getDynamicObjectType()
								.getProperties()) 
						{
							String entryName = entryProperty.getName();
							
							// The control is looked up by the field key. Values bound to
							// desensitizing controls are masked before they are stored in the new
							// row.
							Control ctr = getControl(entryName);
							Object entryValue = entry.get(entryName);
							//分录脱敏
							if(ctr instanceof FieldEdit && ((FieldEdit) ctr).isDesensitizeField())
							{
								entryValue = ((FieldEdit) ctr).getDesensitizeValue(entryValue);
							}
							addNew.set(entryName, entryValue);
						}
					}
				}
			}
			else if (deserialBill.getDataEntityType().getProperties().containsKey(prop)
					// 单据下分录是不管的
					&& !prop.endsWith("_id")
					// 多语言文本本身就是特例
					&& !prop.equals("multilanguagetext")) 
			{
				// Header fields found in the snapshot are copied, except names ending in "_id" and
				// "multilanguagetext".
				this.getModel().setValue(prop, deserialBill.get(prop));
				
			}
		}
		
	}

	
	/**
	 *	获取历史分录标识
	 * @return
	 */
	protected abstract String getHistoryEntryName();
	
	/**
	 * 打开单据版本
	 * @return
	 */
	protected abstract String getClickVersion();
	
	/**
	 * 打开变更单名称
	 * @return
	 */
	protected abstract String getClickChgNo();
	
	/**
	 * 变更历史单据实体名称
	 * @return
	 */
	protected abstract String getChgBillEntity();
	
	/**
	 * 变更历史单据查询字段
	 * @return
	 */
	protected abstract String getChgSelectFields();
	
	/**
	 * 隐藏的按钮
	 * @return
	 */
	protected abstract List<String> getHiddenButton();
	
	/**
	 * 禁用的属性
	 * @return
	 */
	protected abstract List<String> getUnEnAblePaops();
	
	/**
	 * 表单标题
	 * @return
	 */
	protected abstract LocaleString getFormTitle();
	
	/**
	 * 就单据信息脱敏处理
	 */
	protected abstract void setDesensitizeValue();
	

}
