/* Stand-in for the platform (kd.bos): the compare operators of QFilter. */
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String in = "in";
    public static final String is_null = "is null";
    public static final String is_notnull = "is not null";
}
