/*
 * Cancels the post-back of a negative amount and shows a localized tip instead.
 */
package kd.tmc.fbp.example.apps;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

/**
 * 示例应用的单据编辑插件（demo_bill）：金额不能为负数。
 */
public class DemoBillEdit extends AbstractTmcBillEdit {

    @Override
    protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
        // Only a negative value is refused: null and zero pass, so -0.01 is cancelled while 0 is
        // kept.
        if ("amount".equals(key) && value != null && new BigDecimal(value.toString()).signum() < 0) {
            e.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("金额不能为负数。", "DemoBillEdit_0", "tmc-fbp-example"));
        }
    }
}
