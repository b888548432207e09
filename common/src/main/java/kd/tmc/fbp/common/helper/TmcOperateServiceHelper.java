package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 单据操作帮助类
 */
public class TmcOperateServiceHelper {

    /**
     * 执行单据操作
     * @param opKey 操作标识，如save、submit
     * @param entity 实体标识
     * @param pksOrObjects 单据主键或单据对象
     * @param option 操作选项
     */
    public static OperationResult execOperate(String opKey, String entity, Object[] pksOrObjects, OperateOption option) {
        return OperationServiceHelper.executeOperate(opKey, entity, pksOrObjects, option);
    }
}
