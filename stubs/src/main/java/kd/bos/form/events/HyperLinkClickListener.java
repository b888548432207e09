/* Stand-in for the platform (kd.bos): listens to link clicks. */
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
