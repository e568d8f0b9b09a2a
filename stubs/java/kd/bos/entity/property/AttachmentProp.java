/*
 * Stand-in for the kd.bos platform: an attachment field, a collection whose rows hold
 * fbasedataId, a bd_attachment record; its alias is its table.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentProp extends DynamicProperty {
    public AttachmentProp(String name, String table) {
        super(name, "attachment", attachmentRows(name, table));
    }

    private static DynamicObjectType attachmentRows(String name, String table) {
        DynamicObjectType rows = new DynamicObjectType(name, table, "long");
        rows.addProperty(new BasedataProp("fbasedataId", "bd_attachment"));
        return rows;
    }
}
