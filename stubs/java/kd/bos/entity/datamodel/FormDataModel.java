/*
 * Stand-in for the kd.bos platform: a form's data, one record of the form's type with its
 * entries, and the focused row of each entry (the first until another is set).
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class FormDataModel implements IDataModel {
    private final MainEntityType type;
    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormDataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        for (EntityType entity : type.getAllEntities().values()) {
            if (entity.getProperty(key) != null) {
                return entity.getProperty(key);
            }
        }
        return null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** Host's part: the user focuses a row. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }
}
