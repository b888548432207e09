/*
 * getRepaySchemeInfo delegates straight to the subclass's trans2RepaySchemeInfo, so lookup and
 * null results follow entirely the subclass's rules.
 */
package kd.tmc.fbp.service.inst.plan;

import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;

/**
 * 计划组件调用策略：把业务方案转换为计划组件调用参数
 */
public abstract class IntPlanCallStragety {

    /**
     * 取得方案对应的计划组件调用参数；方案不存在或无法识别时返回null
     */
    public RepaySchemeInfo getRepaySchemeInfo(Long schemeId) {
        return trans2RepaySchemeInfo(schemeId);
    }

    /**
     * 转换为计划组件调用参数对象
     */
    protected abstract RepaySchemeInfo trans2RepaySchemeInfo(Long schemeId);
}
