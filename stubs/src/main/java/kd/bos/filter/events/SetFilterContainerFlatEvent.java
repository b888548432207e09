/* Stand-in for the platform (kd.bos): lets a list plug-in choose the old or the new filter layout. */
package kd.bos.filter.events;

import java.util.EventObject;

public class SetFilterContainerFlatEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public SetFilterContainerFlatEvent(Object source) {
        super(source);
    }

    public void setNewFilter(boolean newFilter) {
    }
}
