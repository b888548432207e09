/* Stand-in for the platform (kd.bos): listens to tab selection. */
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent evt);
}
