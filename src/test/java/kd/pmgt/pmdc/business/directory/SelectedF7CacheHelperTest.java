/*
 * Tests SelectedF7CacheHelper on a bos_listselect view. Members picked in an F7 list are cached in
 * the page cache as a map from id to fields, read back in insertion order, and shown in the
 * rightselect list.
 */
package kd.pmgt.pmdc.business.directory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.FormView;
import kd.bos.form.IPageCache;
import kd.bos.list.F7SelectedList;
import org.junit.jupiter.api.Test;

class SelectedF7CacheHelperTest {

    private final SelectedF7CacheHelper helper = new SelectedF7CacheHelper();
    private final FormView view = new FormView("bos_listselect");
    private final IPageCache pageCache = view.getPageCache();

    /**
     * Member 2 comes first to show that order follows insertion, not id. Member 1 has snu, which
     * is shown in place of nu.
     */
    private static Map<String, Map<String, String>> members() {
        Map<String, Map<String, String>> members = new LinkedHashMap<>();
        members.put("2", Map.of("id", "2", "na", "李四", "nu", "002"));
        members.put("1", Map.of("id", "1", "na", "张三", "nu", "001", "snu", "Z1"));
        return members;
    }

    @Test
    void pickedMembersAreShownInTheSelectedList() {
        helper.cacheSelectMember(pageCache, members());
        helper.updateSelected(view, pageCache);

        F7SelectedList selected = (F7SelectedList) view.getControl("rightselect");
        // The text is the name with snu in brackets when present, else nu: 张三 shows Z1 rather than
        // 001.
        assertEquals(List.of("2=李四(002)", "1=张三(Z1)"), selected.getItems().stream()
                .map(item -> item.getValue() + "=" + item.getText()).collect(Collectors.toList()));
    }

    @Test
    void theCacheKeepsTheMembersInOrderUntilEmptied() {
        assertTrue(helper.getSelectedIdsFromCache(pageCache).isEmpty());
        helper.cacheSelectMember(pageCache, members());
        assertEquals(members(), helper.getSelectedIdsFromCache(pageCache));
        assertEquals(List.of("2", "1"), List.copyOf(helper.getSelectedIdsFromCache(pageCache).keySet()));

        // An empty map and null both leave the cache reading as empty, rather than keeping the
        // earlier members.
        helper.cacheSelectMember(pageCache, new LinkedHashMap<>());
        assertTrue(helper.getSelectedIdsFromCache(pageCache).isEmpty());
        helper.cacheSelectMember(pageCache, members());
        helper.cacheSelectMember(pageCache, null);
        assertTrue(helper.getSelectedIdsFromCache(pageCache).isEmpty());
    }
}
