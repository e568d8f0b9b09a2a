/*
 * Stand-in for the kd.bos platform: a filter condition as stored in JSON, rows that all must
 * hold: {"filterRow": [{"fieldName": "billstatus", "compareType": "=", "value": "C"}]}. The
 * compare types are those of QFilter.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    public List<FilterRow> filterRow = new ArrayList<>();

    public static class FilterRow {
        public String fieldName;
        public String compareType;
        public Object value;
    }
}
