/*
 * Calls services of the BEI app on behalf of the TMC app. Balance queries and the connection test
 * go through the private invokeBizService against the bankService endpoint and cast its raw
 * result. Login-list lookup and account sync instead call the ebService endpoint directly and get
 * back a JSON string. That string is parsed with fastjson into a result object, and a
 * KDBizException carrying the service's error message is raised unless the status code equals
 * SUCCESS.
 */
package kd.tmc.service.servicehlper;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.service.ebservice.data.EBGetLoginListResult;
import kd.tmc.fbp.service.ebservice.data.EBResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class BankServiceHelper {

	private final static String SERVICE = "bankService";

	public static BigDecimal getCurBalance(Long bankAcctId, Long currencyId) {
		// The cast assumes the remote method returns a BigDecimal; any other result type fails
		// here with ClassCastException.
		return (BigDecimal) invokeBizService("getCurBalance", bankAcctId, currencyId);
	}

	public static BigDecimal getValidBalance(Long bankAcctId, Long currencyId) {
		return (BigDecimal) invokeBizService("getValidBalance", bankAcctId, currencyId);
	}

	public static Map<String,Object> testConnect() {
		// Unchecked cast with no status check, so any failure the remote side reports inside the
		// map reaches the caller as is.
		return (Map<String,Object>) invokeBizService("testConnect");
	}

	public static Map<String, String> getBankLoginId(DynamicObject acct) {
		// Same remote call and check as getLoginListResult, but only the login map is handed back.
		String resultStr = (String) DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(), TmcAppEnum.BEI.getValue(), "ebService", "getBankLoginList", new Object[]{acct});
		EBGetLoginListResult loginListResult = JSON.parseObject(resultStr, EBGetLoginListResult.class);
		// Any status other than SUCCESS aborts, and the remote error message becomes the exception
		// text.
		if (loginListResult.getStatusCode() != EBResultStatusCode.SUCCESS)
			throw new KDBizException(loginListResult.getErrMsg());

		return loginListResult.getLoginMap();
	}

	public static EBGetLoginListResult getLoginListResult(DynamicObject acct) {
		String resultStr = (String) DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(), TmcAppEnum.BEI.getValue(), "ebService", "getBankLoginList", new Object[]{acct});
		EBGetLoginListResult loginListResult = JSON.parseObject(resultStr, EBGetLoginListResult.class);
		if (loginListResult.getStatusCode() != EBResultStatusCode.SUCCESS)
			throw new KDBizException(loginListResult.getErrMsg());
		return loginListResult;
	}

	public static void syncAccount(DynamicObject acct, boolean isDelete) {
		// The single-account variant calls syncBankAcct; the list variant below calls
		// syncBankAccts, and both forward isDelete unchanged.
		String resultStr = (String) DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(), TmcAppEnum.BEI.getValue(), "ebService", "syncBankAcct", new Object[]{acct, isDelete});
		EBResult result = JSON.parseObject(resultStr, EBResult.class);
		if (result.getStatusCode() != EBResultStatusCode.SUCCESS)
			throw new KDBizException(result.getErrMsg());
	}

	public static void syncAccount(List<DynamicObject> accts, boolean isDelete) {
		// The whole list goes in one remote call, so a failure yields one exception for the batch.
		String resultStr = (String) DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(), TmcAppEnum.BEI.getValue(), "ebService", "syncBankAccts", new Object[]{accts, isDelete});
		EBResult result = JSON.parseObject(resultStr, EBResult.class);
		if (result.getStatusCode() != EBResultStatusCode.SUCCESS)
			throw new KDBizException(result.getErrMsg());
	}

	/**
	 * 调用biz服务
	 */
	private static Object invokeBizService(String method, Object... param) {
		// The varargs array becomes the remote parameter list, e.g. getCurBalance sends
		// [bankAcctId, currencyId] and testConnect sends an empty array.
		return DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(), TmcAppEnum.BEI.getValue(), SERVICE, method, param);
	}
}
