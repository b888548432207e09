package kd.tmc.fbp.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.service.log.RepeatLogService;
import kd.tmc.fbp.service.model.BalanceModelService;

/**
 * The service registry of this project.
 */
public class ServiceFactoryTest {

    /** Registered names give one shared instance each; a name not registered as written is an error. */
    @Test
    public void registeredServicesAreSingletonsUnknownNameFails() {
        Object model = ServiceFactory.getService("balanceModelService");
        assertTrue(model instanceof BalanceModelService);
        assertSame(model, ServiceFactory.getService("balanceModelService"));
        assertTrue(ServiceFactory.getService("repeatLogService") instanceof RepeatLogService);
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("BalanceModelService"));
        assertEquals("BalanceModelService对应的服务实现未找到。", e.getMessage());
    }
}
