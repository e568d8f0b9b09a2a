/*
 * Stand-in for the kd.bos platform: id generation from the in-memory store.
 */
package kd.bos.orm;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(IDataEntityType type, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.newId();
        }
        return ids;
    }
}
