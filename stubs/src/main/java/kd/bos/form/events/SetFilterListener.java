/* Stand-in for the platform (kd.bos): listens to the filters a list or filter container sets. */
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent e);
}
