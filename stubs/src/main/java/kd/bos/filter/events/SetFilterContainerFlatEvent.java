/* Stand-in for the platform (kd.bos): lets a list plug-in choose the old or the new filter layout. */
package kd.bos.filter.events;

import java.util.EventObject;

public class SetFilterContainerFlatEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean newFilter = true;

    public SetFilterContainerFlatEvent(Object source) {
        super(source);
    }

    public boolean isNewFilter() {
        return newFilter;
    }

    public void setNewFilter(boolean newFilter) {
        this.newFilter = newFilter;
    }
}
