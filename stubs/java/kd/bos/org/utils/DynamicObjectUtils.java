/*
 * Stand-in for the kd.bos platform: copies the single values (not entries) that two records'
 * types share by name.
 */
package kd.bos.org.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObjectUtils {
    public static void copy(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty property : from.getDynamicObjectType().getProperties()) {
            DynamicProperty target = to.getDynamicObjectType().getProperty(property.getName());
            if (target != null && target.getItemType() == null) {
                to.set(property.getName(), from.get(property.getName()));
            }
        }
    }
}
