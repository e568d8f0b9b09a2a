/*
 * Stand-in for the kd.bos platform: an entry inside an entry.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SubEntryProp extends EntryProp {
    public SubEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
