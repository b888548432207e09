/*
 * Stand-in for the platform (kd.bos): runs an operation on bills of an entity. The validators registered
 * for the entity and operation (register) check the bills first; a bill with an error message is left out
 * and the messages go into the result. The others get the operation on the stand-in store: save; submit
 * (bill status "B"), audit ("C"), unsubmit ("A"), unaudit ("B"), each saved; delete. Other operation keys
 * change nothing and are only recorded. Ids are loaded from the store; objects are used as given (and
 * saved in place, so a new object gets its id). getExecuted() lists every operation run.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.EntityStore;

public class OperationServiceHelper {
    private static final Map<String, List<Class<? extends AbstractValidator>>> VALIDATORS = new ConcurrentHashMap<>();
    private static final List<String> EXECUTED = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> STATUS = new HashMap<>();

    static {
        STATUS.put("submit", "B");
        STATUS.put("audit", "C");
        STATUS.put("unsubmit", "A");
        STATUS.put("unaudit", "B");
    }

    /** Registers a validator class for an entity's operation; a new instance checks each run. */
    public static void register(String entity, String operateKey, Class<? extends AbstractValidator> validator) {
        VALIDATORS.computeIfAbsent(entity + "/" + operateKey, k -> new ArrayList<>()).add(validator);
    }

    public static List<String> getExecuted() {
        return EXECUTED;
    }

    public static OperationResult executeOperate(String operateKey, String entity, Object[] pksOrDynamicObjects,
                                                 OperateOption option) {
        OperateOption opt = option == null ? OperateOption.create() : option;
        OperationResult result = new OperationResult();
        List<ExtendedDataEntity> data = new ArrayList<>();
        for (Object o : pksOrDynamicObjects) {
            DynamicObject obj = o instanceof DynamicObject ? (DynamicObject) o : EntityStore.load(entity, o);
            if (obj == null) {
                result.addErrorInfo("Data not found: " + entity + " " + o);
            } else {
                data.add(new ExtendedDataEntity(obj));
            }
        }
        ExtendedDataEntity[] entities = data.toArray(new ExtendedDataEntity[0]);
        Set<ExtendedDataEntity> failed = new HashSet<>();
        for (Class<? extends AbstractValidator> type : VALIDATORS.getOrDefault(entity + "/" + operateKey, new ArrayList<>())) {
            AbstractValidator validator;
            try {
                validator = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Validator not created: " + type.getName(), e);
            }
            validator.prepare(operateKey, opt, entities);
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, List<String>> e : validator.getErrors().entrySet()) {
                failed.add(e.getKey());
                e.getValue().forEach(result::addErrorInfo);
            }
        }
        for (ExtendedDataEntity d : data) {
            if (!failed.contains(d)) {
                apply(operateKey, entity, d.getDataEntity());
                result.getSuccessPkIds().add(d.getDataEntity().getPkValue());
            }
        }
        EXECUTED.add(operateKey + " " + entity + " " + result);
        return result;
    }

    private static void apply(String operateKey, String entity, DynamicObject obj) {
        if ("delete".equals(operateKey)) {
            EntityStore.delete(entity, obj.getPkValue());
            return;
        }
        String status = STATUS.get(operateKey);
        if (status != null) {
            obj.set(obj.getDataEntityType().getProperty("billstatus") != null ? "billstatus" : "status", status);
        }
        if (status != null || "save".equals(operateKey)) {
            EntityStore.save(obj);
        }
    }
}
