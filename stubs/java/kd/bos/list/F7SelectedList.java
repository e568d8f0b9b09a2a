/*
 * Stand-in for the kd.bos platform: the list of picked items in a selection form.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueTextItem;
import kd.bos.form.control.Control;

public class F7SelectedList extends Control {
    private final List<ValueTextItem> items = new ArrayList<>();

    public void addItems(List<ValueTextItem> newItems) {
        items.addAll(newItems);
    }

    public List<ValueTextItem> getItems() {
        return items;
    }
}
