/*
 * Checks the paged tree grid of directories on pmdc_docdirectorytree against a tree saved before
 * each test. The tree has roots 01, 02 and 03, with 0101 and 0102 under 01, 010101 under 0101, and
 * 0201 under 02. Each test asks the grid for a page, then reads the form model's treeentryentity
 * rows back through rows(). It checks their order, parents and counts, the filters taken from the
 * page cache, and the effect of form rules.
 */
package kd.pmgt.pmdc.business.directory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.FormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryData;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmdc.business.Records;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DocDirectoryTreeEntryGridTest extends Records {

    private final FormView view = new FormView("pmdc_docdirectorytree");
    private final DocDirectoryTreeEntryGrid grid = (DocDirectoryTreeEntryGrid) view.getControl("treeentryentity");

    @BeforeEach
    void directories() {
        // Parents are saved before their children, because each child record refers to its saved
        // parent.
        DynamicObject first = directory("01", null);
        DynamicObject drawings = directory("0101", first);
        directory("010101", drawings);
        directory("0102", first);
        directory("0201", directory("02", null));
        directory("03", null);
    }

    /**
     * Each directory gets a name and remark derived from its number and enable "1", so rows() can
     * check remarks and the rule test can see the change to "0".
     */
    private static DynamicObject directory(String number, DynamicObject parent) {
        return save("pmdc_docdirectory", "number", number, "name", "目录" + number, "parent", parent,
                "enable", "1", "remark", "备注" + number);
    }

    /** Each row of the grid's entry as "number<parent number", "-" for a row whose pid is 0. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        Map<Object, String> numbers = new HashMap<>();
        // Rows must come parent first: a child's pid is looked up among the numbers already seen,
        // so a child listed before its parent would show null.
        for (DynamicObject row : view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity")) {
            String number = row.getDynamicObject("number").getString("number");
            numbers.put(row.getPkValue(), number);
            Object pid = row.get("pid");
            // An Integer 0 pid marks a top row; for example 0101 under 01 gives "0101<01".
            rows.add(number + "<" + (Integer.valueOf(0).equals(pid) ? "-" : numbers.get(pid)));
            assertEquals("false", row.getString("isgroupnode"));
            assertEquals("备注" + number, row.getString("remark"));
        }
        return rows;
    }

    @Test
    void pagesShowRootsOrderedByNumberEachWithItsSubtree() {
        // Page 1 of size 2 holds two roots, 01 and 02, each followed by its whole subtree, which
        // makes six rows.
        EntryData firstPage = grid.getPageData(1, 2);
        assertEquals(List.of("01<-", "0101<01", "010101<0101", "0102<01", "02<-", "0201<02"), rows());
        // rowcount counts roots, not rows: 3 roots at size 2 give ceil(3/2) = 2 pages.
        assertEquals(3, firstPage.getData().get("rowcount"));
        assertEquals(2, firstPage.getData().get("pagecount"));
        assertEquals(2, firstPage.getDataEntitys().length);

        // Page 2 replaces the entry's rows rather than adding to them, so only root 03 remains.
        grid.getPageData(2, 2);
        assertEquals(List.of("03<-"), rows());
    }

    @Test
    void cachedFiltersChooseTheDirectoriesAndTheirRoots() {
        IPageCache pageCache = view.getPageCache();
        // filterCnt tells how many serialized filters follow under the keys -0 and -1, and both
        // apply together.
        pageCache.put(view.getPageId() + "-filterCnt", "2");
        pageCache.put(view.getPageId() + "-0", new QFilter("number", "in", List.of("0101", "010101", "0201", "03"))
                .toSerializedString());
        pageCache.put(view.getPageId() + "-1", new QFilter("number", "!=", "03").toSerializedString());

        EntryData page = grid.getPageData(1, 10);

        // Only 0101, 010101 and 0201 pass both filters. 0101 and 0201 have no matching parent, so
        // they become top rows, which gives rowcount 2.
        assertEquals(List.of("0101<-", "010101<0101", "0201<-"), rows());
        assertEquals(2, page.getData().get("rowcount"));
    }

    @Test
    void formRulesRunOnThePageRowsBeforeTheyAreBound() {
        RuleContainer<FormRuleExecuteContext> rules = view.getService(RuleContainer.class);
        // The rule sets enable to "0" on every row the rule source hands it.
        rules.addRule((source, context) -> source.getRows().forEach(row -> row.getDataEntity().set("enable", "0")));
        List<Object> bound = new ArrayList<>();
        // The listener collects the "rows" lists passed to binding.
        grid.addBindEntryGridDataListener((rows, data) -> bound.addAll((List<?>) data.get("rows")));

        grid.getPageData(2, 2);

        // Page 2 of size 2 holds only 03, so one row is bound. Its values contain "0", although
        // the saved value was "1", so the rule ran before binding.
        assertEquals(1, bound.size());
        assertTrue(((List<?>) bound.get(0)).contains("0"));
    }
}
