/*
 * Shows a fixed catalogue of data-upgrade jobs in an entry grid and runs the ones the user
 * selects. When the form's data is bound, each catalogue pair of a localized label and a fully
 * qualified class name becomes one row of the "entrys" grid. When the "exec" operation finishes,
 * each selected row's class name is read back from the model. That class is built by reflection as
 * an ITmcSyncData, and the result of its syncData call is written into the same row. The grid rows
 * are the only state the two phases share, so the bind step must create the rows before exec can
 * find any class name to run.
 */
package kd.tmc.fbp.formplugin.init;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.init.ITmcSyncData;
import kd.tmc.fbp.common.init.SyncDataResult;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * The row index links each upgrade job to its outcome: the index returned when a row is created is
 * the one later used to read the class name and to write the results.
 */
public class TmcDataUpdatePlugin extends AbstractFormPlugin {
    /**
     * In the shown code this logger records only failures to load, construct or cast an upgrade
     * class.
     */
    private static final Log logger = LogFactory.getLog(TmcDataUpdatePlugin.class);
    @Override
    public void afterBindData(EventObject e) {
        // The base plugin finishes its own binding first, and only then are the catalogue rows
        // appended to the model.
        super.afterBindData(e);
        // Each call appends one new row per catalogue entry; nothing here removes rows already
        // present in the grid.
        initUpgradeRows();
    }

    private void initUpgradeRows() {
        // The list order fixes the grid order, so the first pair in the catalogue becomes row 0
        // and the last becomes the bottom row.
        List<String[]> upgrades = getUpgradeList();
        for (String[] upgrade:upgrades) {
            // createNewEntryRow returns the index of the row it just added. Both setValue calls
            // must use that index so the label and the class name land in the same row.
            int index = this.getModel().createNewEntryRow("entrys");
            // upgrade[0] is the localized label and upgrade[1] is the class name.
            this.getModel().setValue("content", upgrade[0], index);
            this.getModel().setValue("class", upgrade[1], index);
        }
        // The rows were added through the model, so the grid is refreshed for the user to see
        // them.
        this.getView().updateView("entrys");
    }

    /**
     * Builds the catalogue as two-element arrays of label and class name. Labels come from
     * ResManager.loadKDString, with a Chinese default text and the tmc-fbp-formplugin resource
     * project. Class names are plain strings, so a misspelt name compiles and only fails when that
     * row is executed. Adding a job means appending one more pair here; its position in the list
     * decides its row in the grid.
     */
    private List<String[]> getUpgradeList() {
        // The capacity of 20 is only a sizing hint; the list grows past it because more pairs than
        // that are added below.
        List<String[]> upgrades = new ArrayList<>(20);
        //利率数据
        upgrades.add(new String[]{ResManager.loadKDString("利率数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.ReferRateUpdateService"});
        //授信合同
        upgrades.add(new String[]{ResManager.loadKDString("合同数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.CfmContractUpgradeDataService"});
        //提款单
        upgrades.add(new String[]{ResManager.loadKDString("提款数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.CfmLoanSyncDataService"});
        //botp数据
        upgrades.add(new String[]{ResManager.loadKDString("botp数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.BotpUpdateService"});
        //授信类别
        upgrades.add(new String[]{ResManager.loadKDString("授信类别数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.CreditTypeUpdateService"});
        //授信初始化数据
        upgrades.add(new String[]{ResManager.loadKDString("融资初始化数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.CfmInitBillUpgradeDataService"});
        //参考利率改造数据升级
        upgrades.add(new String[]{ResManager.loadKDString("参考利率改造数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.ReferRateReformUpdateService"});
        //内部计息对象币别数据升级
        upgrades.add(new String[]{ResManager.loadKDString("内部计息对象币别数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.IntObjectCurrencyUpdate"});
        //更新内部账户余额表
        upgrades.add(new String[]{ResManager.loadKDString("更新内部账户余额表", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.InnerAcctBalanceUpdateService"});
        //内部账户初始化余额升级
        upgrades.add(new String[]{ResManager.loadKDString("内部账户初始化余额升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.InnerAcctInitbalanceUpgradeService"});
        //还款单
        upgrades.add(new String[]{ResManager.loadKDString("还款单数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.RepaymentBillUpdateService"});
        //结算中心数据升级
        upgrades.add(new String[]{ResManager.loadKDString("结算中心扣款", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.DeductionUpdateService"});
        //付款单编号升级
        upgrades.add(new String[]{ResManager.loadKDString("付款单编号升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.PayBillNoUpdateService"});
        //企业贷款预提数据升级
        upgrades.add(new String[]{ResManager.loadKDString("企业贷款预提数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.PreintUpdateService"});
        //理财申购单和付款单状态历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("理财申购单付款单状态数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.FinSubscribeUpdateService"});
        //存款单历史付款单状态升级
        upgrades.add(new String[]{ResManager.loadKDString("存款单付款单状态数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.DepositUpdateService"});
        //保证金存入处理历史付款单状态升级
        upgrades.add(new String[]{ResManager.loadKDString("保证金存入处理付款单状态数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SuretyUpdateService"});
        //提款单处理单状态历史升级
        upgrades.add(new String[]{ResManager.loadKDString("提款单处理收款单状态数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.LoanBill2RcvBillUpdateService"});
        //收息记账处理单收款状态历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("收息记账处理单的收款状态历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.CimInvestInterest2RcvBillUpdateService"});
        //企业放款单单处理单状态历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("企业放款单付款单状态历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.CimInvestLoan2PayBillUpdateService"});
        //本金收回付款单状态历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("本金收回付款单状态历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.CimInvestRepay2PayBillUpdateService"});
        //存款收益历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("存款收益历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.HistoryDepositCreateRevenueService"});
        //内部金融折本位币数据升级
        upgrades.add(new String[]{ResManager.loadKDString("内部金融折本位币数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.IfmLocalAmtUpdateService"});
        //保证金存入存款机构类型及文本字段数据升级
        upgrades.add(new String[]{ResManager.loadKDString("保证金存入存款机构类型及文本字段数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SuretyFinOrgInfoUpdate"});
        //保证金存出存款机构类型及文本字段数据升级
        upgrades.add(new String[]{ResManager.loadKDString("保证金存出存款机构类型及文本字段数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SuretyReleaseFinOrgInfoUpdate"});
        //保证金收益存款机构类型及文本字段数据升级
        upgrades.add(new String[]{ResManager.loadKDString("保证金收益存款机构类型及文本字段数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SuretySettleIntFinOrgInfoUpdate"});
        //保证金追加存款机构类型及文本字段数据升级
        upgrades.add(new String[]{ResManager.loadKDString("保证金追加存款机构类型及文本字段数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SuretyAppendFinOrgInfoUpdate"});
        //保证金批量预提/收益存款机构类型及文本字段数据升级
        upgrades.add(new String[]{ResManager.loadKDString("保证金批量预提/收益存款机构类型及文本字段数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SuretyBatchIntFinOrgInfoUpdate"});
        //收证改证历史版本数据升级
        upgrades.add(new String[]{ResManager.loadKDString("收证改证历史版本数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.ReceiptUpgradeService"});
        //决策分析结算管理交易明细升级
        upgrades.add(new String[]{ResManager.loadKDString("决策分析结算管理交易明细升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.TransDetailLogGenUpdateService"});
        //决策分析结算管理大额历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("决策分析结算管理大额历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.BigAmountHistoryGenUpdateService"});
        //非银企账户历史余额升级
        upgrades.add(new String[]{ResManager.loadKDString("非银企账户历史余额升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.BankBalanceUpdateService"});
        //付款交易处理单退款退票BOTP数据升级
        upgrades.add(new String[]{ResManager.loadKDString("付款交易处理单退款退票BOTP数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.TransBillRefunBoptUpdateService"});
        //决策分析汇总数据列表年月期间字段存量更新
        upgrades.add(new String[]{ResManager.loadKDString("决策分析汇总数据列表年月期间字段存量更新", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SynthesisTermUpdateService"});
        //关联保证金历史数据更新
        upgrades.add(new String[]{ResManager.loadKDString("关联保证金历史数据更新", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.IsSuretyStateUpdateService"});
        //担保人历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("担保人历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.GuaranteeUpgradeService"});
        //保证金存入活期账户冻结历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("保证金存入活期账户冻结历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SuretyIsFinAcctFrozenUpdateService"});
        //保证金存出存出来源历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("保证金存出存出来源历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.SuretyReleaseSourceUpdateService"});
        //担保额度历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("担保额度历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.GuaranteeQuotaUpgradeService"});
        //担保占用历史数据升级
        upgrades.add(new String[]{ResManager.loadKDString("担保占用历史数据升级", "ForeignMarketRateListPlugin_2", "tmc-fbp-formplugin", new Object[0]),"kd.tmc.fbp.business.opservice.init.GuaranteeUseUpgradeService"});
        // A new list is built on every call, so callers never share or modify one catalogue
        // instance.
        return upgrades;
    }

    /**
     * The platform calls this after a form operation; only the operation whose key is "exec" is
     * acted on, and every other key passes through untouched.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The constant comes first, so a null operate key fails the comparison instead of
        // throwing.
        if("exec".equals(args.getOperateKey())) {
            // The grid control is fetched to learn which rows the user ticked; the row data itself
            // is read from the model, not from the control.
            EntryGrid grid = this.getControl("entrys");
            // These are model row indexes of the selected rows; when the returned array is empty,
            // no job runs.
            int[] selectedRows = grid.getSelectRows();
            // Rows are processed one after another in the order the indexes are returned, and each
            // job finishes before the next one starts.
            for (int index:selectedRows) {
                // This reads back the class name that initUpgradeRows stored under "class" when
                // the data was bound.
                String className = (String)this.getModel().getValue("class",index);
                // The service starts as null so that a failed construction below can be detected
                // and the row skipped.
                ITmcSyncData service = null;
                try {
                    // The class name is loaded and built by reflection, so each listed class needs
                    // a public no-argument constructor and must implement ITmcSyncData. A missing
                    // class, a failing constructor or a failed cast is caught and logged here, and
                    // that row's result shows the error.
                    service = (ITmcSyncData)Class.forName(className).newInstance();
                } catch (Exception e) {
                    // The full stack trace goes to the log, while the row only receives a short
                    // text.
                    logger.error("exec error", e);
                    // The exception's toString (its type plus message) is shown in the row's
                    // "result" cell. The row's dates and counts are not touched, so they keep any
                    // values from an earlier run.
                    this.getModel().setValue("result", e.toString(), index);
                }
                // Only a service that was built and cast without error is run.
                if (service != null) {
                    // The job runs synchronously while this operation is handled, so the grid is
                    // updated only after all selected jobs have returned.
                    SyncDataResult result = service.syncData();
                    // If EmptyUtil reports the result as empty, nothing is written, and the row
                    // keeps whatever it showed before.
                    if (EmptyUtil.isNoEmpty(result)) {
                        // The start and end times reported by the job are copied into the row's
                        // "begindate" and "enddate" cells.
                        this.getModel().setValue("begindate", result.getBeginDate(), index);
                        this.getModel().setValue("enddate", result.getEndDate(), index);
                        // The counts are copied as reported; for example, a job that reports 10
                        // successes and 2 failures shows 10 under "success" and 2 under "fail".
                        this.getModel().setValue("success", result.getSuccessCount(), index);
                        this.getModel().setValue("fail", result.getFailCount(), index);
                        // The job's own result message replaces any earlier text in the "result"
                        // cell, including an error written by a previous failed attempt on the
                        // same row.
                        this.getModel().setValue("result", result.getResult(), index);
                    }
                }
            }
        }
    }
}
