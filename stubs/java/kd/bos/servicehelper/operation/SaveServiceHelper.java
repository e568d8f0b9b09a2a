/*
 * Stand-in for the kd.bos platform: saves records into the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MemoryStore.save(object);
        }
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }
}
