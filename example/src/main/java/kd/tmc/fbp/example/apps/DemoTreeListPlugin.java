/*
 * Supplies demo_bill to the tree list base class as the form that opens a chosen bill row.
 */
package kd.tmc.fbp.example.apps;

import kd.tmc.fbp.formplugin.dync.AbstractTreeDyncListPlugin;

/**
 * 示例应用的左树右表列表：单据在 demo_bill 编辑界面打开。
 */
public class DemoTreeListPlugin extends AbstractTreeDyncListPlugin {

    @Override
    protected String getEditFormId() {
        return "demo_bill";
    }
}
