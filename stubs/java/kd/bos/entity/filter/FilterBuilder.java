/*
 * Stand-in for the kd.bos platform: turns a filter condition into a QFilter against a form;
 * an empty condition gives none.
 */
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType type;
    private final FilterCondition condition;
    private QFilter filter;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.type = type;
        this.condition = condition;
    }

    public void buildFilter() {
        filter = null;
        if (condition == null) {
            return;
        }
        for (FilterCondition.FilterRow row : condition.filterRow) {
            type.property(row.fieldName.split("\\.")[0]);
            QFilter rowFilter = new QFilter(row.fieldName, row.compareType, row.value);
            filter = filter == null ? rowFilter : filter.and(rowFilter);
        }
    }

    public QFilter getQFilter() {
        return filter;
    }
}
