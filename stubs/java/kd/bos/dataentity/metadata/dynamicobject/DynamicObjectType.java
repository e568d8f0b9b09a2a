/*
 * Stand-in for the kd.bos platform: an entity type with a table alias and ordered properties,
 * the first of which is always the primary key "id".
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final String alias;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();
    private DynamicObjectType parent;

    public DynamicObjectType(String name, String alias, String pkKind) {
        this.name = name;
        this.alias = alias;
        addProperty(new DynamicProperty("id", pkKind, null));
    }

    public void addProperty(DynamicProperty property) {
        property.parent = this;
        property.index = properties.size();
        if (property.getItemType() != null) {
            property.getItemType().parent = this;
        }
        properties.add(property);
        byName.put(property.getName(), property);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The named property, or null. */
    public DynamicProperty getProperty(String name) {
        return byName.get(name);
    }

    /** The named property; an unknown name is an error, as on the platform. */
    public DynamicProperty property(String name) {
        DynamicProperty property = byName.get(name);
        if (property == null) {
            throw new IllegalArgumentException("property " + name + " not found on " + this.name);
        }
        return property;
    }
}
