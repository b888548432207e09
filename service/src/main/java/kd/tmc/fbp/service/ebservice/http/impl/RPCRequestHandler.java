/*
 * Sends a bank-enterprise request to the "ebg" service over RPC and returns the decrypted business
 * data from the reply. The EBRequest is wrapped in an EBServiceRequest, encrypted with a random
 * AES key and signed, then dispatched to an app and service chosen by business type. The reply's
 * ApiResult data is parsed, its signature is verified and its payload is decrypted. The signing
 * algorithm is shared through the "fbp" app cache: it is stored after a reply passes the
 * security_error check, and removed on a signature failure. A first verify-sign failure rebuilds
 * the request once with the other algorithm.
 */
package kd.tmc.fbp.service.ebservice.http.impl;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.enums.AlgorithmEnum;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.errorcode.EBErrorCode;
import kd.tmc.fbp.service.ebservice.exception.BESecurityException;
import kd.tmc.fbp.service.ebservice.exception.EBAuthException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.exception.EBSignException;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.security.utils.AESDencryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.AESEncryptUtil;
import kd.tmc.fbp.service.ebservice.security.utils.SignUtil;
import kd.tmc.fbp.service.ebservice.security.utils.VerifySignUtil;
import kd.tmc.fbp.service.ebservice.utils.CommonUtils;
import kd.tmc.fbp.service.ebservice.utils.JsonUtil;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 银企合作新接口RPC请求处理
 */
public class RPCRequestHandler implements IEBRequestHandler {

	private static Log logger = LogFactory.getLog(RPCRequestHandler.class);
	private static final String SUCCESS = "success";
	/**
	 * Shared across all instances; its "beiSignAlgorithm" entry holds the signing algorithm that
	 * the next request starts with.
	 */
	private static final IAppCache APP_CACHE = AppCache.get("fbp");
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	protected BankLogService log;
	// 客户ID
	private String customerID2;

	/**
	 * Fails with BE5000 when no enabled service configuration exists. The customer ID comes from
	 * the current request context's tenant ID.
	 */
	public RPCRequestHandler(BankLogService log) {
		this.log = log;
		QFilter qFilter = new QFilter("isenable2", "=", Boolean.TRUE);
		DynamicObject serviceConfig = TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig",
				"id, customerid2, cafile_tag, customerprivatekey, serveraddress2", new QFilter[] { qFilter });
		if (EmptyUtil.isEmpty(serviceConfig)) {
			throw new EBBizNCException(new BeErrorCode().BE5000());
		}
		this.customerID2 = RequestContext.get().getTenantId();
	}

	@Override
	public String executeEBRequest(EBRequest request, String serverUrl, int timeout) {
		try {
			logger.info("------开始执行银企服务新接口请求调用------");
			// 发送请求报文，获得响应报文
			String response = this.getEBResponseData(request, null);
			if (response == null) {
				throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
			}
			log.setResponse(response);
			logger.info("-------银企服务请求调用执行完成并成功返回------");
			return response;
		} catch (EBAuthException | BESecurityException | EBConnectException | EBSignException e) {
			log.setRequestException(e);
			logger.info("-------银企服务请求调用执行异常--" + e.getClass() + "------");
			// Connect and sign failures are rethrown under business error codes that carry the
			// original message; auth and security failures pass through unchanged.
			if (e instanceof EBConnectException) {
				throw new EBConnectException(new EBBizErrorCode().CONNECT(), new Object[] { e.getMessage() });
			} else if (e instanceof EBSignException) {
				throw new EBSignException(new EBBizErrorCode().SIGN(), new Object[] { e.getMessage() });
			} else {
				throw e;
			}
		} catch (Exception e) {
			logger.info("-------银企服务请求调用执行异常-其它异常" + e.getClass() + "------");
			// Other failures are logged as response exceptions, unlike the branch above, which
			// logs request exceptions.
			log.setResponseException(e);
			throw e;
		}
	}

	/**
	 * 获取客户ID
	 */
	@Override
	public String getCustomerId() {
		return this.customerID2;
	}

	/**
	 * A null signAlgorithm means the first call. For example, with an empty cache, SHA256withRSA
	 * is used; if verification fails, the request is resent with SHA1withRAS and isFirst is false,
	 * so a second failure is wrapped as EB_BIZ_EXCEPTION instead of recursing again.
	 */
	private String getEBResponseData(EBRequest request, String signAlgorithm) {
		Boolean isFirst = Boolean.TRUE;
		String requestJson;
		String service;
		String ebgAppId;

		try {
			EBServiceRequest serviceRequest = new EBServiceRequest();
			serviceRequest.setBizType(request.getHeader().getBizType());
			serviceRequest.setCustomerID(this.customerID2);
			serviceRequest.setTimestamp(System.currentTimeMillis());

			if (EmptyUtil.isEmpty(signAlgorithm)) {
				signAlgorithm = APP_CACHE.get("beiSignAlgorithm", String.class);
				if (EmptyUtil.isEmpty(signAlgorithm)) {
					signAlgorithm = AlgorithmEnum.SHA256withRSA.getAlgorithm();
				}
			} else {
				isFirst = Boolean.FALSE;
			}
			serviceRequest.setSignAlgorithm(signAlgorithm);
			// Replaces the tenant ID set above with the customer ID from the request header.
			serviceRequest.setCustomerID(request.getHeader().getCustomId());
			serviceRequest.setData(JsonUtil.toJson(request));
			serviceRequest.setEncryptAlgorithm("AES");
			serviceRequest.setEncryptKey(getRandomEncryptKey());
			serviceRequest.setVersion("1.0");
			// Encryption runs before signing, so SignUtil signs the request as it stands after its
			// data and key are encrypted.
			AESEncryptUtil.setEncrypt(serviceRequest);
			AESEncryptUtil.setEncryptSKey(serviceRequest);
			String signData = SignUtil.signRequest(serviceRequest);
			serviceRequest.setSignData(signData);
			requestJson = JsonUtil.toJson(serviceRequest);
			service = this.getService(serviceRequest);
			ebgAppId = this.getEbgAppId(serviceRequest);
		} catch (Exception e) {
			// Failures while building the request are wrapped here and never reach the retry logic
			// below.
			throw new EBBizNCException(e, new EBErrorCode().EB_BIZ_EXCEPTION(), new Object[] { e.getMessage() });
		}

		try {
			String response = this.invokeRpcService(ebgAppId, service, requestJson);
			ApiResult apiResult = JsonUtil.fromJson(response, ApiResult.class);
			Object dataObj = apiResult.getData();
			// This exception falls into the generic catch below and is rewrapped as
			// EB_BIZ_EXCEPTION.
			if( dataObj == null) {
				throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL(), new Object[] { apiResult.getMessage() });
			}
			String data = JsonUtil.toJson(dataObj);
			// Returning null here makes executeEBRequest raise RESPONSE_ISNULL.
			if(StringUtils.isEmpty(data)) {
				logger.info("openApi 返回错误信息:" + response);
				return null;
			} else {
				EBServiceResponse ebServiceResponse = parseResponse(data, signAlgorithm);
				if (ebServiceResponse == null) {
					throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
				} else if (!SUCCESS.equals(ebServiceResponse.getResponseCode())
						&& StringUtils.isEmpty(ebServiceResponse.getData())) {
					throw new EBBizNCException(new EBBizErrorCode().RESPONSE(),
							new Object[] { ebServiceResponse.getResponseMsg() });
				} else {
					return ebServiceResponse.getData();
				}
			}
		} catch (EBAuthException | BESecurityException | EBConnectException | EBSignException e) {
			throw e;
		} catch (Exception e) {
			// The retry happens only for a verify-sign failure on the first attempt; parseResponse
			// rethrows that failure with its code intact so that this check can match it.
			if (e instanceof EBBizNCException && ((EBBizNCException) e).getErrorCode()
					.equals(new EBBizErrorCode().EB_BIZ_VERIFY_SIGN_FAIL()) && isFirst) {
				signAlgorithm = AlgorithmEnum.SHA256withRSA.getAlgorithm().equalsIgnoreCase(signAlgorithm)
						? AlgorithmEnum.SHA1withRAS.getAlgorithm() : AlgorithmEnum.SHA256withRSA.getAlgorithm();
				logger.info("change signAlgorithm to reconnect:" + signAlgorithm);
				return this.getEBResponseData(request, signAlgorithm);
			} else {
				throw new EBBizNCException(e, new EBErrorCode().EB_BIZ_EXCEPTION(), new Object[] { e.getMessage() });
			}
		}
	}
	//RPC 模式
	private String invokeRpcService(String ebgAppId, String service, String request) {
		// Suspends any current transaction for the remote call; closing the handle restores it.
		try (TXHandle ignore = TX.notSupported()) {
			return (String) DispatchServiceHelper.invokeBizService("ebg", ebgAppId, service, service, new Object[] { request});
		}
	}

	/**
	 * Produces 16 characters, letters or digits only, drawn with the shared SecureRandom.
	 */
	private static String getRandomEncryptKey() {
        return RandomStringUtils.random(16, 0, 0, true, true, null, SECURE_RANDOM);
	}

	private static EBServiceResponse parseResponse(String data, String signAlgorithm) {
		try {
			if (data != null) {
				EBServiceResponse ebServiceResponse = JsonUtil.fromJson(data, EBServiceResponse.class);

				// A security_error reply clears the cached algorithm and is treated as a signature
				// failure, which lets the caller retry with the other algorithm.
				if ("security_error".equals(ebServiceResponse.getResponseCode())) {
					APP_CACHE.remove("beiSignAlgorithm");
					throw new EBBizNCException(new EBBizErrorCode().EB_BIZ_VERIFY_SIGN_FAIL());
				}
				logger.info("beiSignAlgorithm:" + signAlgorithm);
				// Stores the algorithm only when the cache is empty, so an existing value is not
				// overwritten.
				if(EmptyUtil.isEmpty(APP_CACHE.get("beiSignAlgorithm", String.class))) {
				    APP_CACHE.put("beiSignAlgorithm", signAlgorithm);
				}

				// Without sign data, the reply is returned as parsed, with no verification or
				// decryption.
				if (ebServiceResponse.getSignData() != null) {
					// 验证签名
					boolean flag = VerifySignUtil.verifyRequest(ebServiceResponse, signAlgorithm);
					if (!flag) {
						APP_CACHE.remove("beiSignAlgorithm");
						logger.info("银企响应报文解密，验证签名失败");
						throw new EBBizNCException(new EBBizErrorCode().EB_BIZ_VERIFY_SIGN_FAIL());
					}

					// The encrypted key is first recovered using the signing algorithm, and that
					// key is then used to AES-decrypt the data.
					if (ebServiceResponse.getEncryptKey() != null) {
						// 设置私钥并分解出对称密钥，1.0版本还需要用私钥解密
						ebServiceResponse.setVersion("1.0");
						AESDencryptUtil.getDecryptSkey(ebServiceResponse, signAlgorithm);
						// 解密AES
						AESDencryptUtil.getAESDecrypt(ebServiceResponse);
					}

				}
				logger.info("银企响应报文data= " + CommonUtils.prettyJson(ebServiceResponse.getData()));
				return ebServiceResponse;
			} else {
				logger.info("openApi响应报文data为空值");
				return null;
			}
		} catch (Exception e) {
			// A verify-sign failure is rethrown with the same code so getEBResponseData can
			// recognise it; any other failure is wrapped under the RESPONSE code.
			if (e instanceof EBBizNCException) {
				EBBizNCException be = (EBBizNCException) e;
				if (be.getErrorCode().equals(new EBBizErrorCode().EB_BIZ_VERIFY_SIGN_FAIL())) {
					throw new EBBizNCException(new EBBizErrorCode().EB_BIZ_VERIFY_SIGN_FAIL());
				}
			}
			logger.info("getEBResponseData data =" + data);
			throw new EBBizNCException(e, new EBErrorCode().RESPONSE(), new Object[] { e.getMessage() });
		}
	}

	/**
	 * Business types listed here are routed to the receipt app; noteService below routes to the
	 * note app.
	 */
	static List<String> receiptService = Arrays.asList("receipt", "balanceReconciliate", "balanceReconciliationQuery",
			"reconciliation");

	static List<String> noteService = Arrays.asList("noteReceivable", "queryNoteDetail", "queryNoteReceivable",
			"notePayable", "queryNotePayable", "queryNoteInfo");

	/**
	 * For example, bizType "queryNoteDetail" maps to "noteService". Any type in neither list maps
	 * to "aqapService".
	 */
	private String getService(EBServiceRequest request) {
		if (receiptService.contains(request.getBizType())) {
			return "receiptService";
		} else if (noteService.contains(request.getBizType())) {
			return "noteService";
		}
		return "aqapService";
	}

	/**
	 * Uses the same lists as getService, so the app ID and service name always come from the same
	 * group: receipt, note or aqap.
	 */
	private String getEbgAppId(EBServiceRequest request) {
		if (receiptService.contains(request.getBizType())) {
			return "receipt";
		} else if (noteService.contains(request.getBizType())) {
			return "note";
		}
		return "aqap";
	}
}
