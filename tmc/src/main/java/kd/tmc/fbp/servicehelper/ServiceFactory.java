/*
 * Resolves a short service key to a fully qualified implementation class name through a static
 * table filled once when the class loads. It then passes that name to TypesContainer to obtain the
 * instance. Keys not in the table are rejected before any class lookup is tried.
 */
package kd.tmc.fbp.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * Keys are matched exactly and mix lower- and upper-camel spelling, so callers must pass the
     * same spelling used in the put calls below.
     */
    private static Map<String, String> serviceMap = new HashMap<>();
    static {
        serviceMap.put("compareApiServiceImpl", "kd.tmc.fbp.business.service.CompareApiServiceImpl");
        serviceMap.put("asyncInvocationTaskService", "kd.tmc.fbd.business.async.AsyncInvocationTaskService");
        serviceMap.put("eBankFetchValueHelper", "kd.tmc.fbd.mservice.impl.EBankMessageDataAPIImpl");
        serviceMap.put("ForeignMarketRateUpgradeService", "kd.tmc.fbd.business.oppservice.foreignmarketrate.ForeignMarketRateUpgradeService");
        serviceMap.put("CommonUpgradeService", "kd.tmc.fbd.business.oppservice.common.CommonUpgradeService");
        serviceMap.put("tmcService", "kd.tmc.fbp.service.common.TmcCommonService");
        serviceMap.put("ebTestConnectService", "kd.tmc.fbp.service.ebservice.service.TestConnectService");
        serviceMap.put("balanceModelService", "kd.tmc.fbp.service.model.BalanceModelService");
        serviceMap.put("repeatLogService", "kd.tmc.fbp.service.log.RepeatLogService");
    }

    /**
     * 按服务名取得已注册实现类的单例
     */
    public static Object getService(String service){
        String className = serviceMap.get(service);
        // A key missing from the table, including null, ends here with a localized message whose
        // %s is filled with the requested key.
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到。", "ServiceFactory_0", "tmc-fbp-servicehelper", new Object[0]), service));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }


}
