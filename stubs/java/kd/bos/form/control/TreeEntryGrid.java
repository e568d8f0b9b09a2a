/*
 * Stand-in for the kd.bos platform: a tree entry grid over the entry of its key. The host's
 * paging is getPageData: it counts the rows, works out the page and its start and end (the end
 * clamped to the rows), lets the grid fetch the page and asks it for the page's data.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.orm.MemoryStore;

public abstract class TreeEntryGrid extends Control {
    private final List<BiConsumer<List<RowDataEntity>, Map<String, Object>>> bindDataListeners = new ArrayList<>();

    public String getEntryKey() {
        return getKey();
    }

    public boolean isNeedPaged() {
        return false;
    }

    protected boolean onFetchPageData(int pageIndex, int pageRows) {
        return false;
    }

    protected int getRowCount() {
        return getModel().getDataEntity(true).getDynamicObjectCollection(getEntryKey()).size();
    }

    public abstract EntryData getEntryData(int rowCount, int startIndex, int endIndex, int pageCount, int pageRows,
                                           int currPageIndex, Boolean needPaged);

    /** Host's part: the data of page pageIndex (from 1) of pageRows rows. */
    public EntryData getPageData(int pageIndex, int pageRows) {
        int rowCount = getRowCount();
        int pageCount = (rowCount + pageRows - 1) / pageRows;
        int startIndex = Math.min((pageIndex - 1) * pageRows, rowCount);
        int endIndex = Math.min(startIndex + pageRows, rowCount);
        onFetchPageData(pageIndex, pageRows);
        return getEntryData(rowCount, startIndex, endIndex, pageCount, pageRows, pageIndex, isNeedPaged());
    }

    /** The number of form rules registered on the form's RuleContainer. */
    protected int getRuleCount() {
        RuleContainer<?> rules = view.getService(RuleContainer.class);
        return rules == null ? 0 : rules.getRuleCount();
    }

    /** A row's values in property order, a reference as its pk. */
    protected Object getRowBindValue(BindingContext context) {
        DynamicObject row = (DynamicObject) context.getDataEntity();
        List<Object> values = new ArrayList<>();
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
            values.add(MemoryStore.key(row.get(property.getName())));
        }
        return values;
    }

    protected int getDataIndex() {
        return getModel().getEntryCurrentRowIndex(getEntryKey());
    }

    /** Host's part: a listener told of the rows and data each time the grid binds a page. */
    public void addBindEntryGridDataListener(BiConsumer<List<RowDataEntity>, Map<String, Object>> listener) {
        bindDataListeners.add(listener);
    }

    protected void fireBindEntryGridDataEvent(List<RowDataEntity> rows, Map<String, Object> data, int startIndex) {
        bindDataListeners.forEach(listener -> listener.accept(rows, data));
    }
}
