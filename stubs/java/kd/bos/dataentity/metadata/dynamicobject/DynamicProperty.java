/*
 * Stand-in for the kd.bos platform: a property with a column alias and a kind (text, long, int,
 * decimal, bool, date, ml for multi-language text). Collection properties (entries and attachment
 * fields) carry the type of their rows, whose table is the property's alias. A plain text, long,
 * int, decimal or bool property may declare its default in the schema.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private final DynamicObjectType itemType;
    private final String declared;
    DynamicObjectType parent;
    int index;

    public DynamicProperty(String name, String kind, DynamicObjectType itemType) {
        this(name, kind, itemType, null);
    }

    public DynamicProperty(String name, String kind, DynamicObjectType itemType, String declared) {
        this.name = name;
        this.kind = kind;
        this.itemType = itemType;
        this.declared = declared;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAlias() {
        return itemType == null ? name : itemType.getAlias();
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    /** The type of the rows of a collection property; null for a single value. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    /** The value of a new object, and of a stored row that lacks the column: the declared default or the kind's. */
    public Object getDefaultValue() {
        switch (kind) {
            case "long":
                return declared == null ? 0L : Long.valueOf(declared);
            case "int":
                return declared == null ? 0 : Integer.valueOf(declared);
            case "bool":
                return Boolean.parseBoolean(declared);
            case "decimal":
                return declared == null ? BigDecimal.ZERO : new BigDecimal(declared);
            case "text":
                return declared;
            default:
                return null;
        }
    }
}
