package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

/**
 * 资金业务操作校验器基类：校验本次操作的全部数据
 */
public abstract class AbstractTmcBizOppValidator extends AbstractValidator {

    /**
     * Fields the checks read, which the operation must load. Subclasses add theirs to this list.
     */
    public List<String> getSelector() {
        return new ArrayList<>(8);
    }

    @Override
    public void validate() {
        validate(getDataEntities());
    }

    /**
     * Checks the bills of the operation and adds an error message for each bill that fails.
     */
    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;
}
