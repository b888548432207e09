/* Stand-in for the platform (kd.bos): the grid of an entry, with its ticked rows and link clicks. */
package kd.bos.form.control;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Ticks rows (the host does this for the user). */
    public void selectRows(int... rows) {
        this.selectRows = rows;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(HyperLinkClickListener.class, listener);
    }
}
