/*
 * Stand-in for the kd.bos platform: deletes records from the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        Object[] pks = MemoryStore.select(type, filters, null).stream().map(DynamicObject::getPkValue).toArray();
        return delete(type, pks);
    }

    public static int delete(MainEntityType type, Object[] pks) {
        for (Object pk : pks) {
            MemoryStore.delete(type, pk);
        }
        return pks.length;
    }
}
