/* Stand-in for the platform (kd.bos): listens to a filter container being built. */
package kd.bos.form.control.events;

public interface FilterContainerInitListener {
    void filterContainerInit(FilterContainerInitEvent event);
}
