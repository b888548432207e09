/* Stand-in for the platform (kd.bos): an operation invoked on a form or list (the source of the operation events). */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
