/*
 * Base bill-edit plugin made of hook methods. initControlEvi runs during listener registration.
 * verifyInput receives the control key and value of each field post-back. beforeDoOperation
 * records the current operation key in the option variable "operate". The hooks do nothing by
 * default and are meant to be overridden.
 */
package kd.tmc.fbp.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.operate.AbstractOperate;

/**
 * @Description 动态表单通用插件
 */
public abstract class AbstractTmcBillEdit extends AbstractBillPlugIn {

   @Override
   public void registerListener(EventObject e) {
      super.registerListener(e);
      initControlEvi();
   }

   protected void initControlEvi() {
   }

   @Override
   public void afterBindData(EventObject e) {
      super.afterBindData(e);
      loadFieldsNoEvent();
   }

   /**
    * 在系统动态加载后需额外处理的操作
    */
   private void loadFieldsNoEvent() {

   }

   //记录当前操作标识
   @Override
   public void beforeDoOperation(BeforeDoOperationEventArgs args) {
      // The cast requires the event source to be an AbstractOperate; its operate key is copied
      // into that operation's option variable "operate".
      Object source = args.getSource();
      AbstractOperate op = (AbstractOperate) source;
      op.getOption().setVariableValue("operate", op.getOperateKey());
   }

   /**
    * 检查输入
    *
    * @param key
    * @param value
    * @param e
    */
   protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
   }


   public void beforeFieldPostBack(BeforeFieldPostBackEvent e){
      // The cast requires the source to be a Control, whose key identifies the field passed to
      // verifyInput.
      Control source = (Control) e.getSource();
      String key = source.getKey();
      Object value = e.getValue();
      verifyInput(key, value, e);
   }
}
