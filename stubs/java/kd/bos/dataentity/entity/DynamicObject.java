/*
 * Stand-in for the kd.bos platform: a record of an entity type, its values kept by property
 * index. A reference may be set to a DynamicObject or to a bare pk; reading it gives the
 * referenced record, loaded from the store, or null when the pk matches nothing.
 */
package kd.bos.dataentity.entity;

import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Object[] values;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (IDataEntityProperty property : type.getProperties()) {
            values[((DynamicProperty) property).getIndex()] = ((DynamicProperty) property).getDefaultValue();
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return values[0];
    }

    public Object get(String name) {
        DynamicProperty property = type.property(name);
        Object value = values[property.getIndex()];
        if (property.getItemType() != null && value == null) {
            value = new DynamicObjectCollection(property.getItemType());
            values[property.getIndex()] = value;
        } else if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            DynamicObject referenced = BusinessDataServiceHelper.loadSingle(value,
                    ((BasedataProp) property).getBaseEntityId());
            if (referenced == null) {
                return null;
            }
            values[property.getIndex()] = referenced;
            value = referenced;
        }
        return value;
    }

    /** The value as set or stored, a reference left as it is. */
    public Object getValueRaw(DynamicProperty property) {
        return values[property.getIndex()];
    }

    public void set(String name, Object value) {
        values[type.property(name).getIndex()] = value;
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof LocaleString ? (LocaleString) value : new LocaleString(value.toString());
    }
}
