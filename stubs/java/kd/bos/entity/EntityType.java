/*
 * Stand-in for the kd.bos platform: an entity type that knows its entries.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {
    public EntityType(String name, String alias, String pkKind) {
        super(name, alias, pkKind);
    }

    /** This type and every entry and sub-entry below it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        for (IDataEntityProperty property : getProperties()) {
            if (((DynamicProperty) property).getItemType() instanceof EntryType) {
                entities.putAll(((EntryType) ((DynamicProperty) property).getItemType()).getAllEntities());
            }
        }
        return entities;
    }
}
