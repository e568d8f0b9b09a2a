/*
 * Stand-in for the kd.bos platform: flat queries over the in-memory store; a reference is
 * given as its pk. Fields are properties of the entity itself.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObjectType rowType = new DynamicObjectType(entityName, null, "long");
        for (String field : selectFields.split(",")) {
            if (rowType.getProperty(field.trim()) == null) {
                rowType.addProperty(new DynamicProperty(field.trim(), "text", null));
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject record : MemoryStore.select(type, filters, orderBy)) {
            DynamicObject row = new DynamicObject(rowType);
            for (IDataEntityProperty field : rowType.getProperties()) {
                row.set(field.getName(), MemoryStore.key(record.getValueRaw(type.property(field.getName()))));
            }
            rows.add(row);
        }
        return rows;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !MemoryStore.select(EntityMetadataCache.getDataEntityType(entityName), filters, null).isEmpty();
    }
}
