/*
 * Restricts the price rule pick list on a dialog opened from a parent bill, then hands the chosen
 * rule and reference date back. registerListener hooks this plugin to the pricerule field's F7,
 * and beforeF7Select routes that field to priceRuleFilter. priceRuleFilter reads billstatus,
 * currency and swap type from the parent view's model. afterCreateNewData and afterBindData use
 * the caller's custom parameters to prefill the fields and to hide or lock the rule field. When
 * the ok operation finishes, afterDoOperation requires a reference date before returning the data
 * entity to the parent and closing.
 */
package kd.tmc.fbp.formplugin.common.pricerule;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.enums.TcBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description：定价规则修改界面
 */
public class PriceRuleEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * 定价规则
     */
    public static final String FPRICERULE = "pricerule";
    /**
     * 参考日期
     */
    public static final String REFERDATE = "referdate";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 定价规则
        BasedataEdit priceRule = this.getView().getControl(FPRICERULE);
        // Must be registered here so the F7 event reaches beforeF7Select below; without it the
        // rule list opens unfiltered.
        priceRule.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent arg) {
        String fieldKey = arg.getProperty().getName(); // 字段标识
        // Only the pricerule field is filtered; any other F7 that reaches this listener is left
        // alone.
        if (StringUtils.equals(fieldKey, FPRICERULE)) {
            priceRuleFilter(arg);
        }

    }

    /**
     * 定价规则F7过滤
     * @param arg BeforeF7SelectEvent
     */
    protected void priceRuleFilter(BeforeF7SelectEvent arg) {
        ListShowParameter showParameter = (ListShowParameter) arg.getFormShowParameter();
        // The filter values come from the parent bill, not from this dialog, so a parent view must
        // exist and its model must hold billstatus and currency fields.
        IFormView parentView = this.getView().getParentView();
        String entityId = parentView.getEntityId();
        IDataModel model = parentView.getModel();
        // Only parents whose entity matches the STRUCTDEPOSIT, FORWRATEAGREE or SWAP product type
        // are filtered; for any other parent entity the list is shown without a filter.
        if (ProductTypeEnum.STRUCTDEPOSIT.getEntity().equals(entityId) || ProductTypeEnum.FORWRATEAGREE.getEntity().equals(entityId) || ProductTypeEnum.SWAP.getEntity().equals(entityId)) {
            // 保存状态的单据不过滤
            String billstatus = (String)model.getValue("billstatus");
            // A bill still in SAVE status sees every rule; filtering applies only once it has left
            // that status.
            if (BillStatusEnum.SAVE.getValue().equals(billstatus)) {
                return;
            }

            // Capacity 2 fits the bill currency plus, for a currency swap, reccurrency.
            List<Long> currencyIds = new ArrayList(2);
            DynamicObject currency = (DynamicObject)model.getValue("currency");
            currencyIds.add(currency.getLong("id"));
            DynamicObject reccurrency;
            if (ProductTypeEnum.SWAP.getEntity().equals(entityId)) {
                String swapType = (String)model.getValue("rateswaptype");
                // A swap whose rateswaptype is "currency" involves two currencies, so a rule must
                // cover both; other swap types use the single-currency filter below.
                if ("currency".equals(swapType)) {
                    reccurrency = (DynamicObject)model.getValue("reccurrency");
                    currencyIds.add(reccurrency.getLong("id"));
                    // The "in" query returns rules having a market in either currency, which is
                    // wider than needed, and the loop below narrows it. Example: currency id 1 and
                    // reccurrency id 2 load rules whose market currencies are {1,3} and {1,2}, and
                    // only the second is kept.
                    QFilter qFilter = new QFilter("markets.fbasedataid.currency.id", "in", currencyIds);
                    DynamicObject[] pricerules = TmcDataServiceHelper.load("md_pricerule", "id,markets", qFilter.toArray());
                    // When load returns null no filter is set and the list stays unfiltered; when
                    // no rule covers both currencies the list is filtered by an empty id list.
                    if (pricerules != null) {
                        List<Long> priceruleIds = new ArrayList();

                        for (DynamicObject pricerule : pricerules) {
                            DynamicObjectCollection markets = pricerule.getDynamicObjectCollection("markets");
                            // Collects the distinct currency ids across all markets of this rule.
                            Set<Long> ids = markets.stream().map((e) -> {
                                return e.getDynamicObject("fbasedataid").getDynamicObject("currency").getLong("id");
                            }).collect(Collectors.toSet());
                            if (ids.contains(currency.getLong("id")) && ids.contains(reccurrency.getLong("id"))) {
                                priceruleIds.add(pricerule.getLong("id"));
                            }
                        }

                        showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", priceruleIds));
                    }
                } else {
                    QFilter qFilter = new QFilter("markets.fbasedataid.currency.id", "=", currency.getLong("id"));
                    showParameter.getListFilterParameter().setFilter(qFilter);
                }
            } else {
                // Each non-swap product filters by an exact match on the bill's currency.
                QFilter qFilter = new QFilter("markets.fbasedataid.currency.id", "=", currency.getLong("id"));
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The caller passes the current rule id and reference date as custom parameters; the date
        // arrives as a string in yyyy-MM-dd form.
        Long pricerule = (Long) this.getView().getFormShowParameter().getCustomParam(FPRICERULE);
        String referdate = (String) this.getView().getFormShowParameter().getCustomParam(REFERDATE);
        // Null or empty parameters leave the new record's defaults untouched.
        if (EmptyUtil.isNoEmpty(pricerule)) {
            this.getModel().setValue(FPRICERULE, pricerule);
        }
        if (EmptyUtil.isNoEmpty(referdate)) {
            this.getModel().setValue(REFERDATE, DateUtils.stringToDate(referdate, "yyyy-MM-dd"));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // When opened from md_yieldline, the rule field is neither mandatory nor visible, so ok
        // only depends on the reference date.
        if ("md_yieldline".equals(this.getView().getFormShowParameter().getParentFormId())) {
            //收益率曲线定价规则非必录、隐藏
            TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{FPRICERULE});
            this.getView().setVisible(false, new String[]{FPRICERULE});
        }
        Object bizBillStatus = this.getView().getFormShowParameter().getCustomParam("billstatus");
        // A billstatus custom parameter of SURVIVAL or FINISH locks the rule field so the rule
        // cannot be changed for such bills.
        if (TcBillStatusEnum.SURVIVAL.getValue().equals(bizBillStatus) || TcBillStatusEnum.FINISH.getValue().equals(bizBillStatus)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{FPRICERULE});
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate)args.getSource();
        String operate = formOperate.getOperateKey();
        // Only the ok operation is handled; other operations get just the base handling.
        if ("ok".equals(operate)) {
            Date referDate = (Date)this.getModel().getValue("referdate");
            // A missing reference date shows an error tip on that field and keeps the dialog open.
            if (EmptyUtil.isEmpty(referDate)) {
                FieldTip tip = new FieldTip();
                tip.setFieldKey("referdate");
                tip.setLevel(FieldTip.FieldTipsLevel.Error);
                tip.setSuccess(false);
                tip.setTip(ResManager.loadKDString("参考日期不能为空", "PriceRuleEdit_0", "tmc-tbp-formplugin", new Object[0]));
                this.getView().showFieldTip(tip);
            } else {
                // The whole data entity goes back, so the parent receives both pricerule and
                // referdate; the changed flag is cleared before closing because the edits have
                // already been handed over.
                this.getView().returnDataToParent(this.getModel().getDataEntity());
                this.getModel().setDataChanged(false);
                this.getView().close();
            }
        }
    }
}
