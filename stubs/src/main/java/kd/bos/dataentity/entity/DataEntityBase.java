/* Stand-in for the platform (kd.bos): base of data entities. */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public abstract class DataEntityBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract Object getPkValue();
}
