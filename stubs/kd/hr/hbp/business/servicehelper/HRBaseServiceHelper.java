/*
 * Stand-in for the host platform's HRBaseServiceHelper: reads and writes the records of one entity
 * in an in-memory store, shared in the JVM, in place of the database. A record saved with no id
 * gets one from ORM. All filters given apply together. Each result is a copy of a stored record,
 * holding only the fields named where a select list is given, and a change to it is kept only once
 * it is saved; a save writes the properties of the saved object's type and keeps the others.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject saveOne(DynamicObject dynamicObject) {
        if (dynamicObject.getLong("id") == 0L) {
            dynamicObject.set("id", ORM.create().genLongId(entityName));
        }
        DynamicObject stored = records().computeIfAbsent(dynamicObject.getLong("id"),
                id -> new DynamicObject(new DynamicObjectType(entityName)));
        dynamicObject.getDynamicObjectType().getProperties()
                .forEach(property -> stored.set(property.getName(), dynamicObject.get(property.getName())));
        return dynamicObject;
    }

    public DynamicObject updateOne(DynamicObject dynamicObject) {
        return saveOne(dynamicObject);
    }

    public DynamicObject[] save(DynamicObject[] dynamicObjects) {
        return Arrays.stream(dynamicObjects).map(this::saveOne).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(Object id) {
        return loadDynamicObject(new QFilter[] {new QFilter("id", "=", id)});
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return first(query(fields, new QFilter[] {filter}));
    }

    public DynamicObject queryOriginalOne(String fields, Object id) {
        return queryOne(fields, new QFilter("id", "=", id));
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return find(filters, new DynamicObjectType(entityName, fields));
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(loadDynamicObjectArray(filters));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return find(filters, new DynamicObjectType(entityName));
    }

    /** Copies, as records of the given type, of the stored records that meet all the filters. */
    private DynamicObject[] find(QFilter[] filters, DynamicObjectType type) {
        return records().values().stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.matches(record)))
                .map(record -> copy(record, type))
                .toArray(DynamicObject[]::new);
    }

    private static DynamicObject first(DynamicObject[] found) {
        return found.length == 0 ? null : found[0];
    }

    private Map<Long, DynamicObject> records() {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private static DynamicObject copy(DynamicObject source, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        type.getProperties()
                .forEach(property -> copy.set(property.getName(), source.get(property.getName())));
        return copy;
    }
}
