/*
 * Stand-in for the platform (kd.bos): a query condition "property compare value", with conditions joined by
 * and / or (applied left to right). The stand-in evaluates it in Java against objects: a property is a dotted
 * path through references and entries (a path through an entry matches when any row matches), a number
 * literal as property is that number.
 */
package kd.bos.orm.query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Pattern EXPRESSION = Pattern.compile(
            "^\\s*(\\S+?)\\s*(=|!=|<>|>=|<=|>|<|\\s+like\\s+|\\s+in\\s+)\\s*(.+?)\\s*$", Pattern.CASE_INSENSITIVE);
    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /** A condition written as an expression: "1 = 1", "prop = ?" and the like, with ? taken from params. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPRESSION.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("Unsupported filter expression: " + expression);
        }
        Object right = literal(m.group(3), params);
        return new QFilter(m.group(1), m.group(2), right);
    }

    private static Object literal(String text, Object[] params) {
        if ("?".equals(text)) {
            return params.length > 0 ? params[0] : null;
        }
        if (text.startsWith("'") && text.endsWith("'")) {
            return text.substring(1, text.length() - 1);
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    /** The joined conditions; with deep, also those joined to them. */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (deep) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    public String toSerializedString() {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
            out.flush();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static QFilter fromSerializedString(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (QFilter) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a serialized QFilter", e);
        }
    }

    /** Evaluates the condition; the resolver gives a property path's value (a collection: any of them). */
    public boolean test(Function<String, Object> resolver) {
        boolean result = compare(resolve(resolver, property), cp, value);
        for (QFilterNest nest : nests) {
            boolean next = nest.getFilter().test(resolver);
            result = "OR".equals(nest.getOp()) ? result || next : result && next;
        }
        return result;
    }

    private static Object resolve(Function<String, Object> resolver, String path) {
        if (path != null && path.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(path);
        }
        return resolver.apply(path);
    }

    private static boolean compare(Object actual, String cp, Object expected) {
        if (actual instanceof Collection) {
            Collection<?> values = (Collection<?>) actual;
            if (values.isEmpty()) {
                return compare(null, cp, expected);
            }
            for (Object v : values) {
                if (compare(v, cp, expected)) {
                    return true;
                }
            }
            return false;
        }
        switch (cp) {
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            case "=":
                return actual != null && same(actual, expected);
            case "!=":
            case "<>":
                return actual != null && !same(actual, expected);
            case "in":
                return actual != null && list(expected).stream().anyMatch(e -> same(actual, e));
            case "not in":
                return actual != null && list(expected).stream().noneMatch(e -> same(actual, e));
            case "like":
                return actual != null && like(actual.toString(), String.valueOf(expected));
            case "not like":
                return actual != null && !like(actual.toString(), String.valueOf(expected));
            // A null value here orders below any other (order gives -1), so < and <= hold for a
            // missing value while > and >= do not. In an SQL condition, by contrast, a comparison
            // with NULL never holds.
            case ">":
                return order(actual, expected) > 0;
            case ">=":
                return order(actual, expected) >= 0;
            case "<":
                return order(actual, expected) < 0;
            case "<=":
                return order(actual, expected) <= 0;
            default:
                throw new IllegalArgumentException("Unsupported compare operator: " + cp);
        }
    }

    private static List<Object> list(Object expected) {
        if (expected instanceof Collection) {
            return new ArrayList<>((Collection<?>) expected);
        }
        if (expected instanceof Object[]) {
            return Arrays.asList((Object[]) expected);
        }
        if (expected instanceof long[]) {
            List<Object> result = new ArrayList<>();
            for (long l : (long[]) expected) {
                result.add(l);
            }
            return result;
        }
        return Collections.singletonList(expected);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Equality across the value types a condition may hold: numbers by value, booleans as 1/0 or text. */
    public static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v.toString();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** Ordering of two values: numbers, dates, else text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int order(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (!cp.startsWith("is")) {
            sb.append(' ').append(value instanceof String ? "'" + value + "'" : valueText());
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    private String valueText() {
        if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        return String.valueOf(value);
    }

    /** A condition joined to another one with AND or OR. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        @Override
        public String toString() {
            return op + " " + filter;
        }
    }
}
