/*
 * Stand-in for the kd.bos platform: a property of an entity type.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    IDataEntityType getParent();
}
