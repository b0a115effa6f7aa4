/*
 * Stand-in for the host platform's DynamicObject: values by property name for an entity type. A
 * dotted name reads through the referenced object; a reference that holds only an id answers ".id"
 * with that id and loads the referenced record from the store for any other property.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String property) {
        return type.containsProperty(property);
    }

    public Object get(String property) {
        int dot = property.indexOf('.');
        if (dot < 0) {
            return values.get(property);
        }
        String reference = property.substring(0, dot);
        String rest = property.substring(dot + 1);
        Object value = values.get(reference);
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get(rest);
        }
        if ("id".equals(rest)) {
            return value;
        }
        DynamicObject referenced = new HRBaseServiceHelper(type.getReferenceEntity(reference)).queryOne(value);
        return referenced == null ? null : referenced.get(rest);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    public long getLong(String property) {
        Object value = get(property);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDate(String property) {
        return (Date) get(property);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
