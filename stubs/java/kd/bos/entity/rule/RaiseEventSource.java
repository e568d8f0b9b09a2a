/*
 * Stand-in for the kd.bos platform: the rows for which rules are raised.
 */
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {
    private final List<RowDataEntity> rows;

    public RaiseEventSource(RaiseEventType eventType, List<RowDataEntity> rows, IDataEntityType entityType) {
        this.rows = rows;
    }

    public List<RowDataEntity> getRows() {
        return rows;
    }
}
