/*
 * Stand-in for the kd.bos platform: a row that a control binds.
 */
package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityType;

public class BindingContext {
    private final Object dataEntity;

    public BindingContext(IDataEntityType entityType, Object dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
    }

    public Object getDataEntity() {
        return dataEntity;
    }
}
