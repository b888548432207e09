/*
 * Maintains guarantee-use records (entity gm_guaranteeuse) that tie business bills to guarantee
 * contracts, and keeps the contracts' status and available amounts in step with them. A static
 * table maps generic business keys to each bill entity's own field names. saveGuaranteeUse reads a
 * bill's entry_gcontract rows through that table, turns each row into a GuaranteeUseBean, and then
 * replaces the bill's stored records. The confirm and cancel methods switch record status and then
 * recompute contract status. The return methods adjust each record's debt balance from return
 * entries, and the remaining methods read records back into bill entries or compute available
 * contract amounts.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.GuaUseStatusEnum;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseReturnBean;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金合同使用（担保形式表）的处理，封装各业务单据实体字段与通用业务字段的映射
 */
public class GuaranteeUseHelper {
	public static final String IS_DELETE_GUARANTEE_ENTRY = "isDeleteGuaranteeEntry";
	public static final String YES = "yes";
	public static final String NO = "no";
	
	/**
	 * Fields loaded by genContractUseInfo. The dotted paths read the linked contract's amount,
	 * currency and guarantee variety in the same load.
	 */
	protected static final String [] GCPROPS = {
			"gcomment",
			"gcontract", 
			"gamount",
			"gcontract.amount",
			"gcontract.currency",
			"gcontract.guaranteevarieties",
			"gratio",
			"gexchrate",
			"gsrcbillid",
			"gsrcbilltype",
			"gdebtbalance"
			};
	/**
	 * Fields loaded by returnGuaranteeUse and cancelReturnGuaranteeUse. The return_entry paths
	 * bring in the sub-entry so it can be edited and saved back. gsrcbillbizamount and gratio are
	 * the inputs used to recompute gdebtbalance.
	 */
	private static String []debtBalanceProps = {"gcomment", "gcontract", "gamount", "gcontract.amount",
			"gcontract.currency",  "gratio", "gsrcbillid",	"gsrcbilltype", "gsrcbillbizamount",   
			"gexchrate", "gdebtamount", "gdebtbalance", "return_entry", "return_entry.e_returnamount",
			"return_entry.e_returnbillid", "return_entry.e_returnbilltype"};

	/**
	 * Maps a bill entity name to a map from generic keys such as bizamount, debtor, bizcparty,
	 * bizstartdate and bizenddate to that entity's own field name. Several entity names are given
	 * the same inner map instance, so changing one inner map changes it for every entity that
	 * shares it.
	 */
	private static final Map<String, Map<String, String>> entityBizPropMap = new HashMap<>(16);
	static {
		// 金额 币别 担保人 受益人 担保方式 起始日 最晚到期日
		Map<String, String> lgBizPropMap = new HashMap<>(16);
		lgBizPropMap.put("bizamount", "amount");
		lgBizPropMap.put("bizcurrency", "currency");
		lgBizPropMap.put("debtor", "applyorg");
		lgBizPropMap.put("bizcparty", "finorginfo");
		lgBizPropMap.put("bizguaranteeway", "guaranteeway");
		lgBizPropMap.put("bizstartdate", "startdate");
		lgBizPropMap.put("bizenddate", "expiredate");
		lgBizPropMap.put("head_creditlimit", "creditlimit");
		
		// The guarantee letter and its apply bill share one map, so both read their counterparty
		// from finorginfo and their end date from expiredate.
		entityBizPropMap.put("gm_letterofguarantee", lgBizPropMap);
		entityBizPropMap.put("gm_letterofguaapply", lgBizPropMap);
		
		// 金额 币别 债务人 债权方 担保方式 起始日 最晚到期日
		Map<String, String> cfmContBizPropMap = new HashMap<>(16);
		cfmContBizPropMap.put("bizamount", "amount");
		cfmContBizPropMap.put("bizcurrency", "currency");
		cfmContBizPropMap.put("debtor", "org");
		// Keys such as debtorid, creditorid and entry_creditlimit are not read by
		// saveGuaranteeUse. They are only reachable through getBizPropName.
		cfmContBizPropMap.put("debtorid", "debtor");
		cfmContBizPropMap.put("creditor", "creditorg");
		cfmContBizPropMap.put("creditorid", "creditor");
		cfmContBizPropMap.put("textcreditor", "textcreditor");
		cfmContBizPropMap.put("bizcparty", "textcreditor");
		cfmContBizPropMap.put("bizguaranteeway", "guarantee");
		cfmContBizPropMap.put("bizstartdate", "startdate");
		cfmContBizPropMap.put("bizenddate", "enddate");
		cfmContBizPropMap.put("head_creditlimit", "creditlimit");
		cfmContBizPropMap.put("entry_creditlimit", "e_creditlimit");
		
		entityBizPropMap.put("cfm_loancontractbill", cfmContBizPropMap);
		entityBizPropMap.put("cim_invest_contract", cfmContBizPropMap);
		entityBizPropMap.put("cfm_contract_apply", cfmContBizPropMap);
		entityBizPropMap.put("cim_contract_apply", cfmContBizPropMap);
		
		// 金额 币别 债务人 债权方 担保方式 起始日 最晚到期日
		Map<String, String> cimContBizPropMap = new HashMap<>(16);
		cimContBizPropMap.put("bizamount", "amount");
		cimContBizPropMap.put("bizcurrency", "currency");
		cimContBizPropMap.put("debtor", "org");
		cimContBizPropMap.put("debtorid", "debtor");
		cimContBizPropMap.put("creditor", "settlecenter");
		cimContBizPropMap.put("textcreditor", "textcreditor");
		cimContBizPropMap.put("bizcparty", "textcreditor");
		cimContBizPropMap.put("bizguaranteeway", "guarantee");
		cimContBizPropMap.put("bizstartdate", "startdate");
		cimContBizPropMap.put("bizenddate", "enddate");
		cimContBizPropMap.put("head_creditlimit", "creditlimit");
		
		entityBizPropMap.put("ifm_loancontractbill", cimContBizPropMap);
		entityBizPropMap.put("ifm_contract_apply", cimContBizPropMap);
		
		Map<String, String> cfmLoanBizPropMap = new HashMap<>(16);
		cfmLoanBizPropMap.put("bizamount", "drawamount");
		cfmLoanBizPropMap.put("bizcurrency", "currency");
		cfmLoanBizPropMap.put("debtor", "org");
		cfmLoanBizPropMap.put("bizcparty", "textcreditor");
		cfmLoanBizPropMap.put("bizguaranteeway", "loancontractbill.guarantee");
		cfmLoanBizPropMap.put("bizstartdate", "bizdate");
		cfmLoanBizPropMap.put("bizenddate", "expiredate");
		cfmLoanBizPropMap.put("head_creditlimit", "creditlimit");
		cfmLoanBizPropMap.put("entry_creditlimit", "e_bankcreditlimit");
		
		entityBizPropMap.put("cfm_loanbill", cfmLoanBizPropMap);
		entityBizPropMap.put("ifm_loanbill", cfmLoanBizPropMap);
		
		Map<String, String> cfmLoanBizBondPropMap = new HashMap<>(16);
		cfmLoanBizBondPropMap.put("bizamount", "drawamount");
		cfmLoanBizBondPropMap.put("bizcurrency", "currency");
		cfmLoanBizBondPropMap.put("debtor", "org");
		// Putting null here has the same effect as leaving the key out. getBizPropName returns
		// null, so saveGuaranteeUse stores no counterparty for cfm_loanbill_bond.
		cfmLoanBizBondPropMap.put("bizcparty", null);
		cfmLoanBizBondPropMap.put("bizguaranteeway", "guaranteeway");
		cfmLoanBizBondPropMap.put("bizstartdate", "bizdate");
		cfmLoanBizBondPropMap.put("bizenddate", "expiredate");
		// For the bond draw bill, head_creditlimit points to an entry-level field name rather than
		// a head field.
		cfmLoanBizBondPropMap.put("head_creditlimit", "e_creditlimit");
		
		entityBizPropMap.put("cfm_loanbill_bond", cfmLoanBizBondPropMap);
		
		Map<String, String> cfmInvestLoanBizPropMap = new HashMap<>(16);
		cfmInvestLoanBizPropMap.put("bizamount", "drawamount");
		cfmInvestLoanBizPropMap.put("bizcurrency", "currency");
		cfmInvestLoanBizPropMap.put("debtor", "org");
		cfmInvestLoanBizPropMap.put("bizcparty", "textcreditor");
		cfmInvestLoanBizPropMap.put("bizguaranteeway", "loancontractbill.guarantee");
		cfmInvestLoanBizPropMap.put("bizstartdate", "bizdate");
		cfmInvestLoanBizPropMap.put("bizenddate", "expiredate");
		cfmInvestLoanBizPropMap.put("head_creditlimit", "creditlimit");
		
		entityBizPropMap.put("cim_invest_loanbill", cfmInvestLoanBizPropMap);
		
		Map<String, String> creditmBizPropMap = new HashMap<>(16);
		creditmBizPropMap.put("bizamount", "totalamt");
		creditmBizPropMap.put("bizcurrency", "currency");
		creditmBizPropMap.put("debtor", "org");
		creditmBizPropMap.put("bizcparty", "bank");
		creditmBizPropMap.put("bizguaranteeway", "guartype");
		creditmBizPropMap.put("bizstartdate", "startdate");
		creditmBizPropMap.put("bizenddate", "enddate");
		
		entityBizPropMap.put("cfm_creditlimit", creditmBizPropMap);
		
		Map<String, String> letterCreditBizPropMap = new HashMap<>(16);
		letterCreditBizPropMap.put("bizamount", "amount");
		letterCreditBizPropMap.put("bizcurrency", "currency");
		letterCreditBizPropMap.put("debtor", "org");
		letterCreditBizPropMap.put("bizcparty", "bank");
		letterCreditBizPropMap.put("bizguaranteeway", "guarantee");
		letterCreditBizPropMap.put("bizstartdate", "bizdate");
		letterCreditBizPropMap.put("bizenddate", "dealbilltermend");
		letterCreditBizPropMap.put("head_creditlimit", "creditlimit");
		
		entityBizPropMap.put("lc_lettercredit", letterCreditBizPropMap);
		entityBizPropMap.put("lc_lettercredit_init", letterCreditBizPropMap);
		entityBizPropMap.put("lc_bizapply", letterCreditBizPropMap);
		
		Map<String, String> payableBillBizPropMap = new HashMap<>(16);
		payableBillBizPropMap.put("bizamount", "amount");
		payableBillBizPropMap.put("bizcurrency", "currency");
		payableBillBizPropMap.put("debtor", "drawercompany");
		payableBillBizPropMap.put("bizcparty", "receivername");
		payableBillBizPropMap.put("bizguaranteeway", "guarantee");
		payableBillBizPropMap.put("bizstartdate", "issuedate");
		payableBillBizPropMap.put("bizenddate", "draftbillexpiredate");
		payableBillBizPropMap.put("head_creditlimit", "creditlimit");
		
		entityBizPropMap.put("cdm_payablebill", payableBillBizPropMap);
		
		Map<String, String> loanApplyBizPropMap = new HashMap<>(16);
		loanApplyBizPropMap.put("bizamount", "amount");
		loanApplyBizPropMap.put("bizcurrency", "currency");
		loanApplyBizPropMap.put("debtor", "company");
		loanApplyBizPropMap.put("bizcparty", "textcreditor");
		loanApplyBizPropMap.put("bizguaranteeway", "guarantee");
		loanApplyBizPropMap.put("bizstartdate", "startdate");
		loanApplyBizPropMap.put("bizenddate", "enddate");
		
		entityBizPropMap.put("cfm_loan_apply", loanApplyBizPropMap);
		
		Map<String, String> bizDealBizPropMap = new HashMap<>(16);
		bizDealBizPropMap.put("bizamount", "amount");
		bizDealBizPropMap.put("bizcurrency", "currency");
		bizDealBizPropMap.put("debtor", "org");
		bizDealBizPropMap.put("bizcparty", "creditor");
		bizDealBizPropMap.put("bizguaranteeway", "guarantee");
		bizDealBizPropMap.put("bizstartdate", "startdate");
		bizDealBizPropMap.put("bizenddate", "enddate");
		
		entityBizPropMap.put("ifm_bizdealbill", bizDealBizPropMap);
		
		Map<String, String> payableBillApPropMap = new HashMap<>(16);
		payableBillApPropMap.put("bizamount", "amounttotal");
		payableBillApPropMap.put("bizcurrency", "currency");
		payableBillApPropMap.put("debtor", "company");
		payableBillApPropMap.put("bizcparty", "receiverbank");
		payableBillApPropMap.put("bizguaranteeway", "guarantee");
		payableBillApPropMap.put("bizstartdate", "bizdate");
		payableBillApPropMap.put("bizenddate", "draftbillexpiredate");
		payableBillApPropMap.put("head_creditlimit", "creditlimit");
		
		entityBizPropMap.put("cdm_payablebill_ap_manual", payableBillApPropMap);
		
		// This map has no bizcparty key, so records saved for cfm_loancontract_bo carry a null
		// counterparty.
		Map<String, String> loanContractBondMap = new HashMap<String, String>();
		loanContractBondMap.put("bizguaranteeway", "guarantee");
		loanContractBondMap.put("bizamount", "syncdrawamount");
		loanContractBondMap.put("bizcurrency", "syncdrawcurrency");
		loanContractBondMap.put("debtor", "org");
		loanContractBondMap.put("bizstartdate", "syncbizdate");
		loanContractBondMap.put("bizenddate", "expiredate");
		loanContractBondMap.put("head_creditlimit", "e_creditlimit_inv");
		
		entityBizPropMap.put("cfm_loancontract_bo", loanContractBondMap);
		
		// The init-bill map has only three keys. getBizPropName returns null for amount, dates,
		// counterparty and credit limit on these four entities.
		Map<String, String> initBillMap = new HashMap<String, String>();
		initBillMap.put("bizguaranteeway", "guarantee");
		initBillMap.put("bizcurrency", "currency");
		initBillMap.put("debtor", "org");
		
		entityBizPropMap.put("cfm_initbill_b", initBillMap);
		entityBizPropMap.put("cfm_initbill", initBillMap);
		entityBizPropMap.put("ifm_initbill", initBillMap);
		entityBizPropMap.put("cfm_initbill_bond", initBillMap);
	}
	
	/**
	 * Returns null in three cases: the entity is not in the table, the key is absent, or the key
	 * is mapped to null. Callers cannot tell these cases apart.
	 */
	public static String getBizPropName(String entity, String prop) {
		Map<String, String> bizPropMap = entityBizPropMap.get(entity);
		if(bizPropMap == null) {
			return null;
		}
		
		return bizPropMap.get(prop);
	}
	
	/**
	 * <code>saveGuaranteeUse</code>根据源单数据来保存担保形式表
	 * @param dataEntities 必需包含字段：id, 金额(bizamount), 币别(bizcurrency)  债务人(debtor) 债权方(creditor or cparty)
	 *                               起始日(bizstartdate) 最晚到期日(bizenddate)
	 */
	public static void saveGuaranteeUse(final DynamicObject[] dataEntities, String... formId) {	
		// Field names are resolved once from the first bill's entity and reused for every bill, so
		// the array must be non-empty and should hold one entity type. An empty array throws
		// ArrayIndexOutOfBoundsException here.
		String entityName = dataEntities[0].getDataEntityType().getName();
		
		final String cPartyPropName = getBizPropName(entityName, "bizcparty");
		final String orgPropName = getBizPropName(entityName, "debtor");
		final String ccyPropName = getBizPropName(entityName, "bizcurrency");
		final String startDatePropName = getBizPropName(entityName, "bizstartdate");
		final String endDatePropName = getBizPropName(entityName, "bizenddate");
		final String bizAmountPropName = getBizPropName(entityName, "bizamount");
		
		List<GuaranteeUseBean> gUseList = new ArrayList<>(dataEntities.length);
		List<Long> deleteBizIds = new ArrayList<>(dataEntities.length);
		for(DynamicObject srcBill : dataEntities) {
			Long srcBillId = srcBill.getLong("id");
			
			DynamicObjectCollection gContractDC = srcBill.getDynamicObjectCollection("entry_gcontract");
			
			// A bill with no guarantee rows, or none with a contract, only has its old use records
			// removed. The save below deletes and rewrites the records of every other bill.
			if(EmptyUtil.isEmpty(gContractDC)) {
				// 没有担保分录时删除已有的担保使用记录
				deleteBizIds.add(srcBillId);
			} else {
				// When formId is passed, its first value replaces the entity name. It is stored as
				// gsrcbilltype and also decides whether the cdm_payablebill_ap_manual branches
				// below apply.
				String srcBillType = EmptyUtil.isEmpty(formId) ? srcBill.getDataEntityType().getName() : formId[0];
				String billNo = srcBill.getString("billno");
				DynamicObject bizOrg = srcBill.getDynamicObject(orgPropName);
				DynamicObject bizCurrency = srcBill.getDynamicObject(ccyPropName);
				// A missing org or currency is stored as id 0 rather than null.
				Long debtOrgId = bizOrg == null ? 0L : bizOrg.getLong("id");
				Long debtCcyId = bizCurrency == null ? 0L : bizCurrency.getLong("id");
				Date startDate = srcBill.getDate(startDatePropName);

				Date endDate;
				// For a manual payable bill, the end date is the latest date found among its
				// entryentity rows. When there are no rows, the current time is used.
				if ("cdm_payablebill_ap_manual".equals(srcBillType)) {
					DynamicObjectCollection entryEntitys = srcBill.getDynamicObjectCollection("entryentity");
					if (entryEntitys == null || entryEntitys.size() < 1) {
						endDate = new Date();
					} else {
						// The sort reorders the bill's own entryentity collection in place. Its
						// only purpose is to bring the latest date to index 0.
						Collections.sort(entryEntitys, new Comparator<DynamicObject>() {
							@Override
							public int compare(DynamicObject arg0, DynamicObject arg1) {
								Date date1 = arg0.getDate(endDatePropName), date2 = arg1.getDate(endDatePropName);
								// Negating compareTo sorts in descending order. For dates of March
								// 1 and May 1, May 1 comes first and becomes the end date.
								return -date1.compareTo(date2);
							}
						});
						endDate = entryEntitys.get(0).getDate(endDatePropName);
					}
				} else {
					endDate = srcBill.getDate(endDatePropName);
				}
				
				BigDecimal bizAmount = srcBill.getBigDecimal(bizAmountPropName);
				Object cparty = null;
				// A counterparty is read only when the entity maps bizcparty. A manual payable
				// bill takes the bebank of its accepterfinorg. If the value is a referenced
				// object, its name is used, because the bean is given the value as a String.
				if(EmptyUtil.isNoEmpty(cPartyPropName)) {
					if("cdm_payablebill_ap_manual".equals(srcBillType)) {
						DynamicObject acceptFinOrg = srcBill.getDynamicObject("accepterfinorg");
						if(EmptyUtil.isNoEmpty(acceptFinOrg)) {
							cparty = acceptFinOrg.getDynamicObject("bebank");
						}
					}else {
						cparty = srcBill.get(cPartyPropName);
					}
					
					if(cparty instanceof DynamicObject) {
						cparty = ((DynamicObject)cparty).getString("name");
					}
				}
				
				// Remembers the list size before this bill's rows are added. If the size has not
				// changed after the loop, every row lacked a contract, and the bill's old records
				// are queued for deletion.
				int useCount = gUseList.size();
				Iterator<DynamicObject> gcIterator = gContractDC.iterator();
				while(gcIterator.hasNext()) {
					DynamicObject gc = gcIterator.next();
					
					// Rows with no contract selected produce no record.
					if(EmptyUtil.isEmpty(gc.getDynamicObject("gcontract"))) {
						continue;
					}
					
					GuaranteeUseBean gUse = new GuaranteeUseBean();
					gUse.setSrcBillId(srcBillId);
					gUse.setSrcBillType(srcBillType);
					gUse.setSrcBillNo(billNo);
					gUse.setgContractId(gc.getDynamicObject("gcontract").getLong("id"));
					// Every record of one bill carries the same full business amount. Each row's
					// share is applied later from its ratio.
					gUse.setBizAmount(bizAmount);
					gUse.setComment(gc.getString("gcomment"));
					gUse.setgAmount(gc.getBigDecimal("gamount"));
					gUse.setgRatio(gc.getBigDecimal("gratio"));
					gUse.setExchrate(gc.getBigDecimal("gexchrate"));
					gUse.setDebtOrgId(debtOrgId);
					gUse.setDebtCurrencyId(debtCcyId);
					gUse.setCparty((String)cparty);
					gUse.setDebtStartDate(startDate);
					gUse.setDebtEndDate(endDate);
					
					gUseList.add(gUse);
				}
				if (gUseList.size() == useCount) {
					deleteBizIds.add(srcBillId);
				}
			}
		}
		
		// Deletion and save each take their own id lists. saveGuaranteeUse(List) also deletes by
		// the ids it saves, so a bill's old records go away on either path.
		if(EmptyUtil.isNoEmpty(deleteBizIds)) {
			deleteGuaranteeUse(deleteBizIds);
		}
		
		if(EmptyUtil.isNoEmpty(gUseList)) {
			saveGuaranteeUse(gUseList);
		}
		
	}
	
	/**
	 * <code>saveGuaranteeUse</code>保存担保使用记录
	 * 
	 * @param gUseBeanList
	 */
	public static void saveGuaranteeUse(List<GuaranteeUseBean> gUseBeanList) {
		// Converts beans into gm_guaranteeuse objects, splits each bill's business amount into
		// per-row debt amounts, and then deletes and re-saves all records of the bills involved.
		// Beans of one source bill are grouped by that bill's id wherever they sit in the list.
		List<DynamicObject> gUseDOList = new ArrayList<>(gUseBeanList.size());
		List<Long> srcBillIds = new ArrayList<>(gUseBeanList.size());
		
		// Each contract's currency is fetched in one load. It is needed both to fill gcurrency and
		// to choose the rounding scale of the debt amount.
		List<Long> gContractIds = gUseBeanList.stream().map((v) -> v.getgContractId()).collect(Collectors.toList());
		QFilter idFilter = new QFilter("id", "in", gContractIds);
		DynamicObject[] gContracts = TmcDataServiceHelper.load("gm_guaranteecontract", "id,currency", new QFilter[] {idFilter});
		Map<Object, DynamicObject> gContractMap = Arrays.stream(gContracts).collect(Collectors.toMap(DataEntityBase::getPkValue, (v) -> {
			return v.getDynamicObject("currency");
		}));
		
		// 按源单汇总担保比例，总比例为100%时该源单最后一条用减法计算尾差
		Map<Long, BigDecimal> ratioTotal = new HashMap<>(16);
		// Overwritten on each pass, so once the loop ends it holds the index of the last bean for
		// each source bill.
		Map<Long, Integer> lastIndex = new HashMap<>(16);
		for (int i = 0; i < gUseBeanList.size(); i++) {
			// Map.merge throws NullPointerException for a null value, so every bean must carry a
			// non-null gRatio.
			ratioTotal.merge(gUseBeanList.get(i).getSrcBillId(), gUseBeanList.get(i).getgRatio(), BigDecimal::add);
			lastIndex.put(gUseBeanList.get(i).getSrcBillId(), i);
		}
		
		// 每张源单已按比例计算出的债务金额合计
		Map<Long, BigDecimal> debtAmtTotal = new HashMap<>(16);
		for(int i=0;i<gUseBeanList.size();i++) {
			GuaranteeUseBean gUse = gUseBeanList.get(i);
			
			DynamicObject newDO = TmcDataServiceHelper.newDynamicObject("gm_guaranteeuse");
			newDO.set("gcontract", gUse.getgContractId());
			
			DynamicObject currency = gContractMap.get(gUse.getgContractId());
			newDO.set("gcurrency", currency);
			newDO.set("gratio", gUse.getgRatio());
			newDO.set("gcomment", gUse.getComment());
			newDO.set("gamount", gUse.getgAmount());
			newDO.set("gexchrate", gUse.getExchrate());
			newDO.set("gsrcbillbizamount", gUse.getBizAmount());
			
			BigDecimal debtAmt;
			// When the ratios of a source bill add up to exactly 100, its last row takes the
			// business amount minus the rounded amounts before it, so the rows sum to the business
			// amount with no rounding gap. For example, amount 10.00 with ratios 33, 33 and 34 at
			// precision 2 gives 3.30, 3.30, then 10.00 - 6.60 = 3.40. compareTo is used so that
			// 100.00 and 100 both count as equal. The sum is taken per source bill.
			if(Constants.ONE_HUNDRED.compareTo(ratioTotal.get(gUse.getSrcBillId())) == 0 && i == lastIndex.get(gUse.getSrcBillId())) {
				debtAmt = gUse.getBizAmount().subtract(debtAmtTotal.getOrDefault(gUse.getSrcBillId(), BigDecimal.ZERO));
			}else {
				// Debt amount equals business amount times ratio divided by Constants.ONE_HUNDRED,
				// rounded HALF_UP at the contract currency's amtprecision, or at scale 6 when the
				// currency is missing. For example, 1000 at ratio 33.3333 with precision 2 gives
				// 333.333 and then 333.33.
				debtAmt = gUse.getBizAmount().multiply(gUse.getgRatio()).divide(Constants.ONE_HUNDRED, EmptyUtil.isEmpty(currency) ? 6 : currency.getInt("amtprecision"), RoundingMode.HALF_UP);
				// Only rows that are rounded are added to the running total. That total is what
				// the final row subtracts.
				debtAmtTotal.merge(gUse.getSrcBillId(), debtAmt, BigDecimal::add);
			}
			
			newDO.set("gdebtamount", debtAmt);
			// The balance starts equal to the debt amount. The return methods later lower it.
			newDO.set("gdebtbalance", debtAmt);
			newDO.set("gdebtorg", gUse.getDebtOrgId());
			newDO.set("gdebtcurrency", gUse.getDebtCurrencyId());
			newDO.set("gdebtstartdate", gUse.getDebtStartDate());
			newDO.set("gdebtenddate", gUse.getDebtEndDate());
			newDO.set("gcparty", gUse.getCparty());
			newDO.set("gsrcbillid", gUse.getSrcBillId());
			newDO.set("gsrcbillno", gUse.getSrcBillNo());
			newDO.set("gsrcbilltype", gUse.getSrcBillType());
			
			gUseDOList.add(newDO);
			srcBillIds.add(gUse.getSrcBillId());
		}
		
		// All existing records of the listed source bills are removed before the new set is saved,
		// so a save replaces records and does not add to them.
		if (EmptyUtil.isNoEmpty(srcBillIds)) {
			DeleteServiceHelper.delete("gm_guaranteeuse", new QFilter[] {new QFilter("gsrcbillid", "in", srcBillIds)});
		}
		
		if (EmptyUtil.isNoEmpty(gUseDOList)) {
			SaveServiceHelper.save(gUseDOList.toArray(new DynamicObject[0]));
		}
	}
	
	/**
	 * <code>confirmGuaranteeUse</code>根据单据集合确认担保形式表
	 * 
	 * @param bizDOs
	 */
	public static void confirmGuaranteeUse(final DynamicObject[] bizDOs) {
		// Collects the bill ids and confirms by id.
		List<Long> bizIdSet = new ArrayList<>(bizDOs.length);
		for (DynamicObject bizDO : bizDOs) {
			bizIdSet.add(bizDO.getLong("id"));
		}
		
		confirmGuaranteeUse(bizIdSet);
	}
	
	/**
	 * <code>confirmGuaranteeUse</code>根据单据ID集合确认担保形式表
	 * 
	 * @param bizIds
	 */
	public static void confirmGuaranteeUse(final List<Long> bizIds) {
		// Every use record of the given bills is set to AUDIT and saved. The affected contracts
		// are then re-evaluated.
		QFilter idFilter = new QFilter("gsrcbillid", "in", bizIds);
		DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", "gcontract, billstatus", new QFilter[] {idFilter});
		
		if (EmptyUtil.isEmpty(gcUseBills)) {
			return;
		}
		
		for (DynamicObject gcUseBill : gcUseBills) {
			gcUseBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
		}
		
		// The save must come before updateGuaranteeContract, because that method queries stored
		// records and counts only those with AUDIT status.
		SaveServiceHelper.save(gcUseBills);
		updateGuaranteeContract(gcUseBills);
	}
	
	/**
	 * <code>cancelGuaranteeUse</code>根据单据集合反确认担保形式表
	 * 
	 * @param bizDOs
	 */
	public static void cancelGuaranteeUse(final DynamicObject[] bizDOs) {
		List<Long> bizIdSet = new ArrayList<Long>(bizDOs.length);
		for (DynamicObject bizDO : bizDOs) {
			Long bizId = bizDO.getLong("id");
			bizIdSet.add(bizId);
		}
		
		// The list is empty only when bizDOs is empty, and in that case nothing is loaded.
		if (EmptyUtil.isEmpty(bizIdSet)) {
			return;
		}
		
		cancelGuaranteeUse(bizIdSet);
	}
	
	/**
	 * <code>cancelGuaranteeUse</code>根据单据ID集合反确认担保形式表
	 * 
	 * @param bizIdSet
	 */
	public static void cancelGuaranteeUse(final List<Long> bizIdSet) {
		QFilter idFilter = new QFilter("gsrcbillid", "in", bizIdSet);		
		DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", "gcontract, billstatus", new QFilter[] {idFilter});
		
		if (EmptyUtil.isEmpty(gcUseBills)) {
			return;
		}
		
		for (DynamicObject gcUseBill : gcUseBills) {
			// Moving records back to SUBMIT removes them from the AUDIT count. A contract left
			// with no audited records returns to registed.
			gcUseBill.set("billstatus", BillStatusEnum.SUBMIT.getValue());
		}
		
		SaveServiceHelper.save(gcUseBills);
		updateGuaranteeContract(gcUseBills);
	}
	
	/**
	 * <code>updateGuaranteeContract</code>根据担保使用记录更新保证金合同状态
	 */
	private static void updateGuaranteeContract(final DynamicObject[] gcUseBills) {
		// The set removes duplicates, so each contract is evaluated once even when several records
		// point to it.
		Set<Long> gcContractIds = new HashSet<>(16);
		for (DynamicObject gcUseBill : gcUseBills) {
			DynamicObject gContractF7DO = gcUseBill.getDynamicObject("gcontract");
			gcContractIds.add(gContractF7DO.getLong("id"));
		}
		
		updateGuaranteeContract(gcContractIds);
	}
	
	/**
	 * <code>updateGuaranteeContract</code>更新保证金合同状态
	 * 
	 * @param contractIds
	 */
	private static void updateGuaranteeContract(final Set<Long> contractIds) {
		// Loads the contracts and their audited use records, groups the records by contract id,
		// and sets each contract's bizstatus from whether it has any.
		QFilter idFilter = new QFilter("id", "in", contractIds);
		// 该合同总金额、已用额度
		DynamicObject[] gContracts = TmcDataServiceHelper.load("gm_guaranteecontract", "bizstatus,dutyamount", new QFilter[] {idFilter});
		
		QFilter gcUseFilter = new QFilter("gcontract.id", "in", contractIds);
		gcUseFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
		// 生效的单据使用详细数据
		DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", String.join(",", new String[] {"gcontract", "gdebtbalance", "gexchrate"}), new QFilter[] {gcUseFilter});
		Map<Long, List<DynamicObject>> contractIdToUseBills = new HashMap<>(16);
		for(DynamicObject gcUseBill : gcUseBills) {
			Long contractId = gcUseBill.getDynamicObject("gcontract").getLong("id");
			List<DynamicObject> useBills = contractIdToUseBills.computeIfAbsent(contractId, (k) -> new ArrayList<>(10));
			useBills.add(gcUseBill);
		}
		
		for(DynamicObject contract : gContracts) {
			Long contractId = contract.getLong("id");
			List<DynamicObject> useBills = contractIdToUseBills.get(contractId);
			
			// Contracts that are closed or changing keep their status. They are still part of the
			// save below.
			if("closed".equals(contract.getString("bizstatus")) || "changing".equals(contract.getString("bizstatus"))) {
				continue;
			}
			
			// A contract with at least one audited record becomes doing, and one with none becomes
			// registed. The prior status matters only for the closed and changing check above.
			if(!EmptyUtil.isEmpty(useBills) && !"doing".equals(contract.getString("bizstatus"))) {
				contract.set("bizstatus", "doing");
			}
			
			if(EmptyUtil.isEmpty(useBills)) {
				contract.set("bizstatus", "registed");
			}
		}
		
		SaveServiceHelper.save(gContracts);
	}
	
	/**
	 * <code>deleteGuaranteeUse</code>根据单据集合删除担保形式表
	 * 
	 * @param dataEntities
	 */
	public static void deleteGuaranteeUse(final DynamicObject[] dataEntities) {
		// Collects the bill ids and deletes by id.
		List<Long> pkList = new ArrayList<Long>(dataEntities.length);
		for (DynamicObject bizDO : dataEntities) {
			pkList.add(bizDO.getLong("id"));
		}
	
		deleteGuaranteeUse(pkList);
	}
	
	/**
	 * <code>deleteGuaranteeUse</code>根据单据ID集合删除担保形式表
	 * 
	 * @param bizIdSet
	 */
	public static void deleteGuaranteeUse(final List<Long> bizIdSet) {
		// Returns early for an empty list, so no delete is run without an id filter.
		if (EmptyUtil.isEmpty(bizIdSet)) {
			return;
		}
		
		QFilter idFilter = new QFilter("gsrcbillid", "in", bizIdSet);
		DeleteServiceHelper.delete("gm_guaranteeuse", new QFilter[]{idFilter});
	}
	
	/**
	 * 根据目标单据回写金额，更新求债余额
	 */
	public static void returnGuaranteeUse(List<GuaranteeUseReturnBean> returns) {
		// Records a return amount from a target bill against the source bill's use records and
		// recomputes each record's debt balance. The balance is the business amount minus the sum
		// of all return entries, times the ratio over Constants.ONE_HUNDRED, with a floor of zero.
		// For example, amount 1000, returns 300 and 200, and ratio 40 give (1000 - 500) × 40 / 100
		// = 200.
		if(EmptyUtil.isEmpty(returns)) {
			return ;
		}
		
		List<Long> srcIdSet = new ArrayList<Long>(returns.size());
		for (GuaranteeUseReturnBean ret : returns) {
			srcIdSet.add(ret.getBizBillId());
		}
		
		QFilter idFilter = new QFilter("gsrcbillid", "in", srcIdSet);
		DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", String.join(",", debtBalanceProps), 
				new QFilter[] {idFilter});
		
		if (EmptyUtil.isEmpty(gcUseBills)) {
			return ;
		}
		
		// Groups the loaded records by source bill so that each return bean updates every record
		// of its bill.
		Map<Long, List<DynamicObject>> idToDOMap = new HashMap<Long, List<DynamicObject>>(16);
		for (DynamicObject gcUse : gcUseBills) {
			Long srcBizBillId = gcUse.getLong("gsrcbillid");
			List<DynamicObject> gcUseList = idToDOMap.get(srcBizBillId);
			if(gcUseList == null) {
				gcUseList = new ArrayList<DynamicObject>();
				idToDOMap.put(srcBizBillId, gcUseList);
			}
			gcUseList.add(gcUse);
		}
		// 设置回写信息
		for (GuaranteeUseReturnBean ret : returns) {
			Long bizId = ret.getBizBillId();
			String billType = ret.getReturnBillType();
			Long returnBillId = ret.getReturnBillId();
			
			List<DynamicObject> gcUseList = idToDOMap.get(bizId);
			// A bean whose source bill has no use record is skipped without error.
			if(gcUseList == null) {
				continue;
			}
			
			for(DynamicObject gcUse : gcUseList) {
				DynamicObjectCollection returnDC = gcUse.getDynamicObjectCollection("return_entry");
				Iterator<DynamicObject> retEntryIt = returnDC.iterator();
				while (retEntryIt.hasNext()) {
					// An earlier entry from the same return bill is removed before the new one is
					// added. Repeated returns from one return bill therefore replace its amount
					// and do not add to it. returnBillId must be non-null, because equals is
					// called on it.
					if(returnBillId.equals(retEntryIt.next().getLong("e_returnbillid"))) {
						retEntryIt.remove();
					}
				}
				
				DynamicObject newRet = returnDC.addNew();
				newRet.set("e_returnamount", ret.getReturnAmount());
				newRet.set("e_returnbillid", returnBillId);
				newRet.set("e_returnbilltype", billType);
								
				// 计算求债余额
				BigDecimal totalRet = BigDecimal.ZERO;
				for(DynamicObject retEntry : returnDC) {
					totalRet = totalRet.add(retEntry.getBigDecimal("e_returnamount"));
				}
				
				BigDecimal bizAmt = gcUse.getBigDecimal("gsrcbillbizamount");
				BigDecimal ratio = gcUse.getBigDecimal("gratio");			
				
				// The balance is recomputed from gsrcbillbizamount and the ratio, not from
				// gdebtamount. The final-row rounding adjustment made at save time is therefore
				// not carried into the balance.
				BigDecimal balanceDebt = bizAmt.subtract(totalRet);
				// Dividing by a power of ten such as 100 always gives a terminating decimal, so
				// divide without a scale returns an exact result.
				balanceDebt = balanceDebt.multiply(ratio).divide(Constants.ONE_HUNDRED);
				
				gcUse.set("gdebtbalance", balanceDebt.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : balanceDebt);
			}
		}
		
		// Every loaded record is saved, including those whose return entries did not change.
		SaveServiceHelper.save(gcUseBills);
	}
	
	/**
	 * 清除返回信息，更新求债余额
	 */
	public static void cancelReturnGuaranteeUse(List<GuaranteeUseReturnBean> returns) {
		// Matches records by return bill id alone, across any source bill. It removes every entry
		// of those return bills and recomputes the balance with the same formula and zero floor as
		// returnGuaranteeUse.
		List<Long> returnBillIdSet = new ArrayList<Long>(returns.size());
		for (GuaranteeUseReturnBean ret : returns) {
			returnBillIdSet.add(ret.getReturnBillId());
		}
		
		QFilter returnFilter = new QFilter("return_entry.e_returnbillid", "in", returnBillIdSet);
		DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", String.join(",", debtBalanceProps), new QFilter[] {returnFilter});
		
		if (EmptyUtil.isEmpty(gcUseBills)) {
			return;
		}
		
		for(DynamicObject gcUse : gcUseBills) {			
			DynamicObjectCollection returnDC = gcUse.getDynamicObjectCollection("return_entry");
			Iterator<DynamicObject> iterator = returnDC.iterator();
			while (iterator.hasNext()) {
				// All entries from any listed return bill are removed. bizBillId and return type
				// play no part in the match.
				if(returnBillIdSet.contains(iterator.next().getLong("e_returnbillid"))) {
					iterator.remove();
				}
			}
			
			// 重新计算求债余额
			BigDecimal totalRet = BigDecimal.ZERO;
			for(DynamicObject retEntry : returnDC) {
				totalRet = totalRet.add(retEntry.getBigDecimal("e_returnamount"));
			}
			
			BigDecimal bizAmt = gcUse.getBigDecimal("gsrcbillbizamount");
			BigDecimal ratio = gcUse.getBigDecimal("gratio");
			
			BigDecimal balanceDebt = bizAmt.subtract(totalRet);
			balanceDebt = balanceDebt.multiply(ratio).divide(Constants.ONE_HUNDRED);
			
			gcUse.set("gdebtbalance", balanceDebt.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : balanceDebt);
		}
		
		SaveServiceHelper.save(gcUseBills);
	}
	
		/**
		 * 获取保证金合同可用额度
		 * @param gContractId
		 * @param debtOrgId 保证金被担保单位ID
		 */
		public static BigDecimal getGContractAvailableDutyAmt(Long gContractId, Long debtOrgId) {
			// Wraps the batch method for one contract and one org. It returns null when the
			// contract does not list that org as guaranteed, because the result map then has no
			// key for it.
			List<Long> gcContractIds = new ArrayList<Long>(1);
			gcContractIds.add(gContractId);
			List<Long> debtOrgIds = new ArrayList<Long>(1);
			debtOrgIds.add(debtOrgId);
			Map<Long, BigDecimal> resultMap = getGContractAvailableDutyAmt(gcContractIds, debtOrgIds);
			return resultMap.get(gContractId);
		}
		
		/**
		 * 批量获取保证金合同可用额度
		 * <code>getGContractAvailableDutyAmt</code>
		 * @param contractIds
		 * @param debtOrgIds 被担保单位ID集合
		 * @return 合同ID与可用额度的映射
		 */
		public static Map<Long, BigDecimal> getGContractAvailableDutyAmt(List<Long> contractIds, List<Long> debtOrgIds) {
			Map<Long, BigDecimal> resultMap = new HashMap<Long, BigDecimal>(16);
			// The query returns one row per matching guaranteed-org entry, and b_gamount is that
			// org's guaranteed amount. If a contract lists several of the requested orgs, it
			// yields several rows with the same id, and the row processed last sets the result for
			// that contract.
			DynamicObjectCollection gContracts = QueryServiceHelper.query("gm_guaranteecontract", "id,entry_guaranteedorg.b_guaranteedorg,entry_guaranteedorg.b_gamount", 
					new QFilter[] {new QFilter("id", "in", contractIds).and(new QFilter("entry_guaranteedorg.b_guaranteedorg", "in", debtOrgIds))});
			
			for (DynamicObject gc : gContracts) {
				Long gcId = gc.getLong("id");
				BigDecimal gContractAmount = gc.getBigDecimal("entry_guaranteedorg.b_gamount");
				
				// Each contract-org row runs its own load of audited use records for that contract
				// and debtor org.
				QFilter gcFilter = new QFilter("gcontract.id", "=", gc.getLong("id"));
				gcFilter.and(new QFilter("gdebtorg.id", "=", gc.getLong("entry_guaranteedorg.b_guaranteedorg")));
				gcFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
				// Records that come from credit-limit bills do not reduce the available amount.
				gcFilter.and(new QFilter("gsrcbilltype", "!=", "cfm_creditlimit"));
				
				DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", String.join(",", "gdebtbalance","gexchrate","gsrcbilltype","gdebtenddate"),
						new QFilter[] { gcFilter });
				
				// Payable-bill records that have passed their end date are dropped before the sum,
				// so expired payable bills no longer use up the amount.
				gcUseBills = removeExpireData(gcUseBills); 
				if (EmptyUtil.isEmpty(gcUseBills)) {
					// A contract-org pair with no remaining records keeps its full guaranteed
					// amount.
					resultMap.put(gcId, gContractAmount);
					continue;
				}
				
				BigDecimal totalBalance = BigDecimal.ZERO;
				for(DynamicObject gcUse : gcUseBills) {
					BigDecimal balance = gcUse.getBigDecimal("gdebtbalance");
					// 币转本
					balance = balance.multiply(gcUse.getBigDecimal("gexchrate"));
					totalBalance = totalBalance.add(balance);
				}
				
				resultMap.put(gcId, gContractAmount.subtract(totalBalance));
			}
			
			return resultMap;
		}
		

		/**
		 * Keeps every record that does not come from cdm_payablebill. Payable-bill records are
		 * kept only if they have no end date or their end date is strictly after the current date,
		 * so a record whose end date equals the current date is dropped.
		 */
		public static DynamicObject[] removeExpireData(DynamicObject[] gcUseBills) {
			List<DynamicObject> unexpiredUseBills = new ArrayList<>(8);
			Date currentDate = DateUtils.getCurrentDate(); 

			for(DynamicObject gcUse : gcUseBills) {
				// 剔除已到期的应付票据担保使用记录
				if (!"cdm_payablebill".equals(gcUse.getString("gsrcbilltype")) || gcUse.getDate("gdebtenddate") == null ||
						currentDate.compareTo(gcUse.getDate("gdebtenddate")) < 0) {
					unexpiredUseBills.add(gcUse);
				}
			}
			return unexpiredUseBills.toArray(new DynamicObject[unexpiredUseBills.size()]);
		}
		
		/**
		 * Wraps a single return in a bean list. The long bill id is boxed into the bean.
		 */
		public static void returnGuaranteeUse(long bizBillId, Long returnBillId, String returnBillType, BigDecimal returnAmount) {
			List<GuaranteeUseReturnBean> returnList = new ArrayList<GuaranteeUseReturnBean>(1);
			GuaranteeUseReturnBean returnContractBean = new GuaranteeUseReturnBean();
			returnContractBean.setBizBillId(bizBillId);
			returnContractBean.setReturnBillId(returnBillId);
			returnContractBean.setReturnBillType(returnBillType);
			returnContractBean.setReturnAmount(returnAmount);
			returnList.add(returnContractBean);
			
			returnGuaranteeUse(returnList);
		}
		
		/**
		 * <code>cancelReturnGuaranteeUse</code>
		 * 清除返回信息，更新求债余额
		 * @param returnBillId
		 * @param returnBillType
		 */
		public static void cancelReturnGuaranteeUse(Long returnBillId, String returnBillType) {
			// Only the return bill id and type are set. cancelReturnGuaranteeUse matches by return
			// bill id alone.
			List<GuaranteeUseReturnBean> cancelReturnList = new ArrayList<GuaranteeUseReturnBean>(1);
			GuaranteeUseReturnBean cancelReturnBean = new GuaranteeUseReturnBean();
			cancelReturnBean.setReturnBillId(returnBillId);
			cancelReturnBean.setReturnBillType(returnBillType);
			cancelReturnList.add(cancelReturnBean);
			
			cancelReturnGuaranteeUse(cancelReturnList);
		}
		
		/**
		 * 生成保证金合同使用信息
		 * <code>genContractUseInfo</code>
		 * @param bill
		 */
		public static void genContractUseInfo(DynamicObject bill) {
			// Appends one entry_gcontract row to the bill for each stored use record, ordered by
			// record id. Existing rows are not cleared, so calling it twice on the same bill
			// duplicates them.
			QFilter idFilter = new QFilter("gsrcbillid", "=", bill.getPkValue());

			DynamicObjectCollection dynamicObjects = bill.getDynamicObjectCollection("entry_gcontract");

			DynamicObject[] gcBills = BusinessDataServiceHelper.load("gm_guaranteeuse",
					String.join(",", GCPROPS), new QFilter[] { idFilter }, "id");

			if (EmptyUtil.isEmpty(gcBills)) {
				return;
			}
			for (DynamicObject gcBIll : gcBills) {
				DynamicObject dynamicObject = dynamicObjects.addNew();
				// The contract currency is loaded from cache with its display and precision
				// fields. This requires every record's contract to have a currency.
				DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(
						gcBIll.getDynamicObject("gcontract.currency").getPkValue(),
						"bd_currency", "number,name,amtprecision,priceprecision,sign,isshowsign");
				
				dynamicObject.set("gcontract", gcBIll.getDynamicObject("gcontract"));
				dynamicObject.set("gamount", gcBIll.get("gamount"));
				dynamicObject.set("gratio", gcBIll.get("gratio"));
				dynamicObject.set("gcontractamount", gcBIll.get("gcontract.amount"));
				dynamicObject.set("gcontractcurrency", currency);
				dynamicObject.set("gexchrate", gcBIll.get("gexchrate"));
				dynamicObject.set("gcomment", gcBIll.get("gcomment"));
				dynamicObject.set("gsrcbillid", gcBIll.get("gsrcbillid"));
				dynamicObject.set("gsrcbilltype", gcBIll.get("gsrcbilltype"));
				dynamicObject.set("gcreditguarantee", getCreditGuarantee(gcBIll));
				// The status is derived from the stored ratio and balance. See getGStatus.
				dynamicObject.set("gstatus", getGStatus(gcBIll));
			}
		}

		// 执行状态：比例为0已解除，余额为0已结清，否则担保中
		private static Object getGStatus(DynamicObject gcBIll) {
			// The ratio is checked first, so a zero ratio gives RELIEVED even when a balance
			// remains. Only a nonzero ratio with a zero balance gives SETTLED.
			if (gcBIll.getBigDecimal("gratio").compareTo(BigDecimal.ZERO)==0) {
				return GuaUseStatusEnum.RELIEVED.getValue();

			} else if(gcBIll.getBigDecimal("gdebtbalance").compareTo(BigDecimal.ZERO)==0) {
				return GuaUseStatusEnum.SETTLED.getValue();
			} else {
				return GuaUseStatusEnum.GUARANTEEING.getValue();
			}
		}

		/**
		 * Reads the creditguarantee flag of the contract's guarantee variety through a cached
		 * load. It returns false when no variety record is found. The contract must reference a
		 * variety, because getPkValue is called on it.
		 */
		public static boolean getCreditGuarantee(DynamicObject gcBIll) {
			DynamicObject guaranteeVarieties = gcBIll.getDynamicObject("gcontract.guaranteevarieties");
			DynamicObject guaranteeVariety = TmcDataServiceHelper.loadSingleFromCache("gm_guaranteevarieties", "creditguarantee", new QFilter[] {new QFilter("id","=", guaranteeVarieties.getPkValue())});
			if (guaranteeVariety != null) {
				return guaranteeVariety.getBoolean("creditguarantee");
			}
			return false;
		}

		

		/**
		 * 从担保形式表里获取数据，填充到单据的保证金合同分录
		 * @param bizBill 业务单据
		 * @param gSrcBillId 源单id
		 */
		public static void setGContractInfo(DynamicObject bizBill, Long gSrcBillId){
			// Appends entry_gcontract rows from the bill's stored use records, much like
			// genContractUseInfo. It copies fewer fields and sets no source-bill fields or status.
			// The bill's existing rows are kept.
			QFilter idFilter = new QFilter("gsrcbillid", "=", gSrcBillId);

			DynamicObject[] guaranteeUseBills = BusinessDataServiceHelper.load("gm_guaranteeuse",
					String.join(",", new String[] {"gcomment","gcontract", "gamount", "gcontract.amount",
							"gcontract.currency", "gcontract.guaranteevarieties", "gratio", "gexchrate"}),
					new QFilter[] {idFilter},"id");
			
			if(EmptyUtil.isNoEmpty(guaranteeUseBills)){
				for (DynamicObject guaranteeUse : guaranteeUseBills){
					//保证金合同使用分录
					DynamicObject newRow = bizBill.getDynamicObjectCollection("entry_gcontract").addNew();
					
					//获取保证品种中是否是信用担保
					DynamicObject guaranteeVariety = guaranteeUse.getDynamicObject("gcontract.guaranteevarieties");
					// The variety is loaded by its own pk and entity type, and its creditguarantee
					// flag fills gcreditguarantee. The row's contract must reference a variety
					// that can be loaded.
					newRow.set("gcreditguarantee", BusinessDataServiceHelper.loadSingleFromCache(guaranteeVariety.getPkValue(), guaranteeVariety.getDynamicObjectType().getName()).getBoolean("creditguarantee"));
					newRow.set("gcontract", guaranteeUse.get("gcontract"));
					newRow.set("gratio", guaranteeUse.get("gratio"));
					newRow.set("gamount", guaranteeUse.get("gamount")); 
					newRow.set("gcontractamount", guaranteeUse.get("gcontract.amount"));
					newRow.set("gcontractcurrency", guaranteeUse.get("gcontract.currency"));
					newRow.set("gexchrate", guaranteeUse.get("gexchrate"));
					newRow.set("gcomment", guaranteeUse.get("gcomment"));
					}
				}
		}

		/**
		 * Appends to the target bill a copy of each source entry_gcontract row, limited to
		 * contract, ratio, amount, exchange rate and comment. The target's existing rows are kept.
		 */
		public static void copyGContractInfo(DynamicObject targetBill, DynamicObject sourceBill){
			for (DynamicObject sourceRow:sourceBill.getDynamicObjectCollection("entry_gcontract")) {
				DynamicObject targetRow = targetBill.getDynamicObjectCollection("entry_gcontract").addNew();
				targetRow.set("gcontract", sourceRow.get("gcontract"));
				targetRow.set("gratio", sourceRow.get("gratio"));
				targetRow.set("gamount", sourceRow.get("gamount"));
				targetRow.set("gexchrate", sourceRow.get("gexchrate"));
				targetRow.set("gcomment", sourceRow.get("gcomment"));
			}
		}
}
