/* Stand-in for the platform (kd.bos): listens to F7 lookups of filter container columns. */
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent e);
}
