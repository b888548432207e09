/* Stand-in for the platform (kd.bos): listens to F7 lookups of base-data fields. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
