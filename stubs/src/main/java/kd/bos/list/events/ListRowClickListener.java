/* Stand-in for the platform (kd.bos): listens to list row clicks. */
package kd.bos.list.events;

public interface ListRowClickListener {
    void listRowClick(ListRowClickEvent evt);
}
