/*
 * Stand-in for the host platform's QFilter: a condition "=" or "in" on a property, joined by and()
 * to further conditions. Values compare as a database column would: by their text, so 1010L
 * matches 1010, a reference by the id it holds, and null matches nothing.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compareType;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        if (!"=".equals(compareType) && !"in".equals(compareType)) {
            throw new IllegalArgumentException("unsupported compare type: " + compareType);
        }
        this.property = property;
        this.compareType = compareType;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String compareType, Object value) {
        return and(new QFilter(property, compareType, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the record meets this condition and every condition joined to it. */
    public boolean matches(DynamicObject record) {
        Object actual = record.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).get("id");
        }
        Collection<?> expected = "in".equals(compareType) ? (Collection<?>) value : Arrays.asList(value);
        String text = actual == null ? null : actual.toString();
        return expected.stream().anyMatch(candidate -> candidate != null && candidate.toString().equals(text))
                && ands.stream().allMatch(filter -> filter.matches(record));
    }
}
