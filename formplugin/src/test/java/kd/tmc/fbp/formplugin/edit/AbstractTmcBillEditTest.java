/*
 * Tests that AbstractTmcBillEdit passes the operation key into the operation's options, and that
 * it sends each posted field value to verifyInput, where a subclass may cancel the value.
 */
package kd.tmc.fbp.formplugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;

public class AbstractTmcBillEditTest {

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
    }

    /** The operation key reaches the operation as option "operate"; verifyInput gets each posted field and can refuse it. */
    @Test
    public void operateKeyKeptAndInputChecked() {
        FormView view = new FormView("cfm_loanbill", "cfm_loanbill", null, new AbstractTmcBillEdit() {
            @Override
            protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
                // Only negative drawamount values are refused. Every other key gets cancel set to
                // false, so it posts.
                e.setCancel("drawamount".equals(key) && ((BigDecimal) value).signum() < 0);
            }
        }).open();
        // The value -1 is refused and leaves a "refused" message. The value 50 is then accepted,
        // so the model ends at 50.
        view.setValue("drawamount", new BigDecimal("-1"));
        view.setValue("drawamount", new BigDecimal("50"));
        OperateOption option = OperateOption.create();
        // The same option object is passed in, so its variables can be read afterwards for the
        // "operate" entry.
        view.invokeOperation("save", option);
        assertEquals("save", option.getVariables().get("operate"));
        assertEquals(new BigDecimal("50"), view.getModel().getValue("drawamount"));
        assertTrue(view.getShown().contains("value: drawamount refused -1"), view.getShown().toString());
    }
}
