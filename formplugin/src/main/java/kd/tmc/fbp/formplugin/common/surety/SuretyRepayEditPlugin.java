/*
 * Drives the edit form of a bill that surety can repay. It cancels unaudit once SuretyHelper
 * reports a surety repay record for this bill. It also shows an embedded list,
 * "suretyreleaselistap", of audited bills whose sourcebillid is this bill's id; clicking a row's
 * link opens that bill read-only in a new tab.
 */
package kd.tmc.fbp.formplugin.common.surety;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.SuretyHelper;

public class SuretyRepayEditPlugin extends AbstractBillPlugIn implements HyperLinkClickListener {
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey){
			case "unaudit":
				// A false result cancels the unaudit; checkCanUnAudit has already shown the tip.
				if(!checkCanUnAudit()){
					args.setCancel(true);
				}
				break;
		}
	}

	private boolean checkCanUnAudit() {
		Long id = (Long) getModel().getValue("id");
		String entityId = getView().getEntityId();
		if(SuretyHelper.alreadySuretyRepay(id, entityId)){
			getView().showTipNotification(ResManager.loadKDString("已有下游单据，不允许反审核。", "SuretyRepayListPlugin_2", "tmc-fbd-formplugin", new Object[0]));
			return false;
		}
		return true;

	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BillList suretyReleaseListAp = this.getControl("suretyreleaselistap");
		// For new bills, and when the form lacks the list control, no listeners are added.
		// Otherwise the filter is computed once here and added again on each of the list's filter
		// events.
		if(OperationStatus.ADDNEW != this.getView().getFormShowParameter().getStatus() && suretyReleaseListAp != null){
			suretyReleaseListAp.addHyperClickListener(this);
			QFilter qFilter=getQFilter();
			suretyReleaseListAp.addSetFilterListener(setFilterEvent -> {
				setFilterEvent.getQFilters().add(qFilter);
			});
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		initTabListFilter();
	}

	private void initTabListFilter() {
		BillList billListAp = this.getControl("suretyreleaselistap");
		QFilter qFilter=getQFilter();
		// Adds the same filter directly at bind time and refreshes, so the list loads already
		// filtered.
		billListAp.getFilterParameter().getQFilters().add(qFilter);
		billListAp.refreshData();
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		// The form id is the list's entity, and the key is its focused row, so the link opens
		// whatever bill the list holds.
		BillList sourceList = (BillList) evt.getSource();
		String formId = sourceList.getEntityId();
		Object pkId = sourceList.getFocusRowPkId();

		BillShowParameter showParameter = new BillShowParameter();
		showParameter.setFormId(formId);
		showParameter.setPkId(pkId);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setStatus(OperationStatus.VIEW);

		this.getView().showForm(showParameter);
	}

	private QFilter getQFilter() {
		// A new bill has no saved id, so "1=2" matches no rows and the list stays empty.
		if(OperationStatus.ADDNEW== this.getView().getFormShowParameter().getStatus()){
			return QFilter.of("1=2",new Object[0]);
		}
		Long pkId = (Long) this.getModel().getValue("id");
		QFilter qFilter=new QFilter("sourcebillid","=",pkId);
		qFilter.and(new QFilter("billstatus","=", BillStatusEnum.AUDIT.getValue()));
		return qFilter;
	}

}
