/*
 * Builds the interest-plan component's RepaySchemeInfo from a cached cim_profitscheme record,
 * replacing the scheme-conversion step of IntPlanCallStragety. It returns null when the id is
 * null, when no record is found, or when the record's period matches no RepaySchemeEnum value.
 */
package kd.tmc.fbp.service.inst.plan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;

/**
 * 功能: 收益方案计划组件调用策略
 */
public class RevenuePlanCallStragety extends IntPlanCallStragety {

    /**
     * 转换为计划组件调用参数对象
     */
    @Override
    protected RepaySchemeInfo trans2RepaySchemeInfo(Long schemeId) {
        if (schemeId == null) {
            return null;
        }
        DynamicObject schemeObj = TmcDataServiceHelper.loadSingleFromCache(schemeId, "cim_profitscheme");
        if (schemeObj == null) {
            return null;
        }
        // A period value with no RepaySchemeEnum match ends the conversion here, so the caller
        // receives null rather than a half-filled object.
        RepaySchemeEnum repaySchemeEnum = RepaySchemeEnum.getByValue(schemeObj.getString("period"));
        if (repaySchemeEnum == null) {
            return null;
        }

        RepaySchemeInfo schemeInfo = new RepaySchemeInfo();
        schemeInfo.setRepayScheme(repaySchemeEnum);
        schemeInfo.setRepayMonths(ListUtils.strToIntList(schemeObj.getString("month")));
        String day = schemeObj.getString("day");
        if (EmptyUtil.isNotBlank(day)) {
            // The day field is only parsed when it is not blank, so a blank day leaves repayDay
            // unset; a non-numeric day throws NumberFormatException.
            schemeInfo.setRepayDay(Integer.parseInt(day));
        }
        schemeInfo.setOffetDay(schemeObj.getInt("offetday"));
        // Days is read only when the loaded object's type has that property, so a scheme without
        // it leaves days at whatever RepaySchemeInfo defaults to.
        if (schemeObj.containsProperty("days")) {
            schemeInfo.setDays(schemeObj.getInt("days"));
        }
        schemeInfo.setRepayMonthSettle(schemeObj.getBoolean("drawmonthsettle"));

        return schemeInfo;
    }
}
