/* Stand-in for the platform (kd.bos): an open form as its plug-ins see it. kd.bos.mvc.form.FormView implements it. */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/**
 * Declares what plug-ins call on a form: controls, page cache, model, notifications, visibility,
 * enabling, operations, returning data and closing.
 */
public interface IFormView {
    /** The control with that key; null when the form has none. */
    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IDataModel getModel();

    IFormView getParentView();

    String getEntityId();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String text);

    void showSuccessNotification(String text);

    void showErrorNotification(String text);

    void showConfirm(String text, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showFieldTip(FieldTip tip);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setFormTitle(LocaleString title);

    void updateView(String key);

    void updateView(String key, int row);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void returnDataToParent(Object data);

    void close();
}
