/* Stand-in for the platform (kd.bos): a date and time field. */
package kd.bos.entity.property;

public class DateTimeProp extends DateProp {
    private static final long serialVersionUID = 1L;
}
