package kd.tmc.fbp.example.apps;

import kd.tmc.fbp.formplugin.dync.AbstractTmcDyncListPlugin;

/**
 * 示例应用的动态列表页面：列出 demo_bill 单据。
 */
public class DemoDyncListPlugin extends AbstractTmcDyncListPlugin {

    @Override
    protected void fillPageData() {
    }

    @Override
    protected String getEntityName() {
        return "demo_bill";
    }
}
