/* Stand-in for the platform (kd.bos): a multi-select base-data field, rows whose "fbasedataid" holds a picked object. */
package kd.bos.entity.property;

public class MulBasedataProp extends EntryProp {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
