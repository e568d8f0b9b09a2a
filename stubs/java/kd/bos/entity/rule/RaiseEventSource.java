/*
 * Stand-in for the kd.bos platform: the rows for which rules are raised.
 */
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {
    private final RaiseEventType eventType;
    private final List<RowDataEntity> rows;
    private final IDataEntityType entityType;

    public RaiseEventSource(RaiseEventType eventType, List<RowDataEntity> rows, IDataEntityType entityType) {
        this.eventType = eventType;
        this.rows = rows;
        this.entityType = entityType;
    }

    public RaiseEventType getEventType() {
        return eventType;
    }

    public List<RowDataEntity> getRows() {
        return rows;
    }

    public IDataEntityType getEntityType() {
        return entityType;
    }
}
