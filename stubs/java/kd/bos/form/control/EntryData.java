/*
 * Stand-in for the kd.bos platform: one page of an entry grid, as sent to the client.
 */
package kd.bos.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {
    private final DynamicObject[] dataEntitys;
    private final Map<String, Object> data;

    public EntryData(String key, int startIndex, int endIndex, int pageCount, DynamicObject[] dataEntitys,
                     Map<String, Object> data, Object extra) {
        this.dataEntitys = dataEntitys;
        this.data = data;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
