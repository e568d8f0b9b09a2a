/*
 * Stand-in for the kd.bos platform: an entity type.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType extends IMetadata {
}
