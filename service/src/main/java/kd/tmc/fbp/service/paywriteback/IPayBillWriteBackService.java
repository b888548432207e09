package kd.tmc.fbp.service.paywriteback;

import java.util.List;
import java.util.Map;

/**
 * 付款单金额回写单据服务
 *
 */
public interface IPayBillWriteBackService {

    /**
     * 执行付款单金额回写单据业务入口
     *
     */
    void execute(List<Map<String, Object>> parameters);
}
