/* Stand-in for the host platform's IMetadata: a property of an entity type, known by its name. */
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
