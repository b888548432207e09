/* Stand-in for the platform (kd.bos): listens to search clicks of a filter container. */
package kd.bos.form.control.events;

public interface SearchClickListener {
    void search(SearchClickEvent event);
}
