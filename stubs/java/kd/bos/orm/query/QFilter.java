/*
 * Stand-in for the kd.bos platform: a filter "property compare value" with "=", "!=" and "in"
 * (an array or a collection), to which and/or join further filters in place, taken left to
 * right. A property may be a dotted path; where the path yields several values (through an entry
 * or attachment field) the filter holds when any of them matches. Values compare as numbers when
 * both are numbers, else as text; a null value matches nothing.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.MemoryStore;

public class QFilter implements Serializable {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> joined = new ArrayList<>();
    private final List<Boolean> joinedByAnd = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(filter);
        joinedByAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        joined.add(filter);
        joinedByAnd.add(false);
        return this;
    }

    public String getProperty() {
        return property;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Host's part: the form in which a filter is kept in a page cache. */
    public String toSerializedString() {
        return SerializationUtils.serializeToBase64(this);
    }

    public static QFilter fromSerializedString(String serialized) {
        return (QFilter) SerializationUtils.deSerializeFromBase64(serialized);
    }

    /** Host's part: whether a record passes, given the values of each property path on it. */
    public boolean test(Function<String, List<Object>> values) {
        boolean passed = values.apply(property).stream().anyMatch(this::matches);
        for (int i = 0; i < joined.size(); i++) {
            passed = joinedByAnd.get(i) ? passed && joined.get(i).test(values) : passed || joined.get(i).test(values);
        }
        return passed;
    }

    private boolean matches(Object current) {
        if (current == null) {
            return false;
        }
        switch (compare) {
            case "=":
                return compare(current, value) == 0;
            case "!=":
                return compare(current, value) != 0;
            case "in":
                Stream<?> items = value instanceof Collection ? ((Collection<?>) value).stream()
                        : value instanceof Object[] ? Arrays.stream((Object[]) value) : Stream.of(value);
                return items.anyMatch(item -> compare(current, item) == 0);
            default:
                throw new IllegalArgumentException("compare type " + compare + " is not supported");
        }
    }

    /** Host's part: the order of two values, nulls first. */
    public static int compare(Object left, Object right) {
        left = MemoryStore.key(left);
        right = MemoryStore.key(right);
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        return left.toString().compareTo(right.toString());
    }
}
