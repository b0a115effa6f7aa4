/*
 * Stand-in for the host platform's entity type. Its properties are read from the resource
 * entity/<entity name>.properties: one line a property, whose value names the entity that a
 * reference property points to and is empty for a plain value. A type built with a select list
 * keeps only the properties named there, and id.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IMetadata;

public class DynamicObjectType {
    private final String name;
    private final Properties properties = new Properties();

    public DynamicObjectType(String name) {
        this.name = name;
        try (InputStream in = DynamicObjectType.class.getResourceAsStream("/entity/" + name + ".properties")) {
            if (in == null) {
                throw new IllegalArgumentException("unknown entity: " + name);
            }
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The type of a record loaded with the select list fields; "employee.id" selects employee. */
    public DynamicObjectType(String name, String fields) {
        this(name);
        List<String> selected = Arrays.stream(fields.split(","))
                .map(field -> field.trim().split("\\.")[0])
                .collect(Collectors.toList());
        properties.keySet().removeIf(property -> !"id".equals(property) && !selected.contains(property));
    }

    public String getName() {
        return name;
    }

    public List<IMetadata> getProperties() {
        return properties.stringPropertyNames().stream()
                .map(property -> (IMetadata) () -> property)
                .collect(Collectors.toList());
    }

    public boolean containsProperty(String property) {
        return properties.containsKey(property);
    }

    /** The entity that a reference property points to. */
    public String getReferenceEntity(String property) {
        return properties.getProperty(property);
    }
}
