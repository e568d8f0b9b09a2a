/*
 * Stand-in for the kd.bos platform: an entry, a collection of rows kept in its own table.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, "entry", itemType);
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getItemType();
    }
}
