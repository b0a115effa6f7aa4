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
        DynamicObject stored = records().get(dynamicObject.getLong("id"));
        DynamicObject merged = copy(stored == null ? dynamicObject : stored, new DynamicObjectType(entityName));
        dynamicObject.getDynamicObjectType().getProperties()
                .forEach(property -> merged.set(property.getName(), dynamicObject.get(property.getName())));
        records().put(dynamicObject.getLong("id"), merged);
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
        DynamicObject[] found = query(fields, new QFilter[] {filter});
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject queryOriginalOne(String fields, Object id) {
        return queryOne(fields, new QFilter("id", "=", id));
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        DynamicObjectType selected = new DynamicObjectType(entityName, fields);
        return Arrays.stream(loadDynamicObjectArray(filters))
                .map(record -> copy(record, selected))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] found = loadDynamicObjectArray(filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return records().values().stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.matches(record)))
                .map(record -> copy(record, record.getDynamicObjectType()))
                .toArray(DynamicObject[]::new);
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
