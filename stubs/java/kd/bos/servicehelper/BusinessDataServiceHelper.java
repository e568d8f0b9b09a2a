/*
 * Stand-in for the kd.bos platform: loads records from the in-memory store. A load gives whole
 * records whatever fields are named.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return load(entityName, selectFields, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.select(EntityMetadataCache.getDataEntityType(entityName), filters, orderBy)
                .toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return MemoryStore.load(type, pks).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObject[] objects = load(entityName, "id", filters);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return MemoryStore.load(type, pk);
    }

    /**
     * In this stub the call goes straight to loadSingle and the store, with no cache in between.
     * The platform's version can return a cached copy, so this stub does less than the platform
     * here.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
