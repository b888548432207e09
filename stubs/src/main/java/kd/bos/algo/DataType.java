/* Stand-in for the platform (kd.bos): the type of a data-set field. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

public final class DataType {
    public static final DataType StringType = new DataType("StringType", "varchar");
    public static final DataType LongType = new DataType("LongType", "bigint");
    public static final DataType IntegerType = new DataType("IntegerType", "int");
    /** 38 digits: an unbounded decfloat divides to 100000 digits, which takes H2 a minute per division. */
    public static final DataType BigDecimalType = new DataType("BigDecimalType", "decfloat(38)");
    public static final DataType DateType = new DataType("DateType", "timestamp");
    public static final DataType BooleanType = new DataType("BooleanType", "boolean");
    /** Stand-in extra: a column of NULL literals; a union gives it the other set's type. */
    public static final DataType NullType = new DataType("NullType", "varchar");

    private final String name;
    final String sqlType;

    private DataType(String name, String sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    static DataType of(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return IntegerType;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return BigDecimalType;
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DateType;
            case Types.BOOLEAN:
                return BooleanType;
            case Types.NULL:
                return NullType;
            default:
                return StringType;
        }
    }

    /** The value as the Java type of this data type (Long, Integer, BigDecimal, String, java.util.Date, Boolean). */
    Object convert(Object v) {
        if (v == null || this == NullType) {
            return v;
        }
        if (this == LongType) {
            return v instanceof Number ? (Object) ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        }
        if (this == IntegerType) {
            return v instanceof Number ? (Object) ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
        }
        if (this == BigDecimalType) {
            BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
            d = d.stripTrailingZeros();
            return d.scale() < 0 ? d.setScale(0) : d;
        }
        if (this == DateType) {
            return v instanceof Date ? new Date(((Date) v).getTime()) : v;
        }
        if (this == BooleanType) {
            return v instanceof Boolean ? v : (Object) ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
        }
        return v.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
