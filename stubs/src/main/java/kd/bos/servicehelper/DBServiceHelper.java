/* Stand-in for the platform (kd.bos): global ids from the stand-in's counter. */
package kd.bos.servicehelper;

import kd.bos.orm.EntityStore;

public class DBServiceHelper {
    public static long genGlobalLongId() {
        return EntityStore.nextId();
    }
}
