package kd.pmgt.pmdc.business;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeEach;

/**
 * Test base: an empty store before each test, and short ways to save and read records.
 */
public abstract class Records {

    @BeforeEach
    void emptyStore() {
        MemoryStore.clear();
    }

    /** A new record of the form with the given name/value pairs set. */
    public static DynamicObject record(String form, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(form);
        set(object, values);
        return object;
    }

    public static DynamicObject set(DynamicObject object, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        return object;
    }

    /** Saves a new record of the form with the given name/value pairs. */
    public static DynamicObject save(String form, Object... values) {
        return save(record(form, values));
    }

    public static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /** Adds a row with the given name/value pairs to an entry or attachment field. */
    public static DynamicObject addRow(DynamicObject owner, String entry, Object... values) {
        DynamicObject row = new DynamicObject(owner.getDynamicObjectCollection(entry).getDynamicObjectType());
        owner.getDynamicObjectCollection(entry).add(set(row, values));
        return row;
    }

    public static DynamicObject reload(DynamicObject object) {
        return BusinessDataServiceHelper.loadSingle(object.getPkValue(), object.getDynamicObjectType());
    }

    public static List<DynamicObject> load(String form, QFilter... filters) {
        return Arrays.asList(BusinessDataServiceHelper.load(form, "id", filters));
    }

    public static List<Object> pks(List<DynamicObject> objects) {
        return objects.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
