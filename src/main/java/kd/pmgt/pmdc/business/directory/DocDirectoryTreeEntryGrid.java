/*
 * Shows document directory records as a paged tree grid, where each page covers a slice of
 * top-level directories plus all of their descendants. getRowCount runs the filtered query once to
 * fill two shared id sets: the roots and every matched directory. getEntryData then loads the
 * page's roots from those sets. It flattens each root and its subtree depth-first into tree-entry
 * rows and replaces the model's entry collection with them. The id sets are filled only while the
 * root set is empty and are never cleared, so later filter changes do not reload them here.
 */
package kd.pmgt.pmdc.business.directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 文档目录树视图，在同一个明细模型基础上，循环同级和所有下级的数据。
 *
 */
public class DocDirectoryTreeEntryGrid extends TreeEntryGrid {
    private static final String formId = "pmdc_docdirectory";//文档目录

    //过滤条件数量缓存键
    public static final String FILTER_COUNT_CACHE = "filterCnt";

    //顶层单据数据ID集合
    private Set<String> rootDataIdSet = new HashSet<>();

    //所有单据数据ID集合
    private Set<String> allDataIdSet = new HashSet<>();

    @Override
    public boolean isNeedPaged() {
        // Paging is on, but onFetchPageData does no work; each page is built in getEntryData from
        // the cached id sets.
        return true;
    }

    @Override
    protected boolean onFetchPageData(int pageIndex, int pageRows) {
        return true;
    }

    @Override
    protected int getRowCount() {
        // The row count is the number of root directories only, so pages count roots and
        // descendants do not add to the total.
        // The query runs only while no root ids are cached; if the filters match nothing, it runs
        // again on every call.
        if (rootDataIdSet.size() <= 0) {
            getAllRootBillDataIds();
        }
        return rootDataIdSet.size();
    }

    private void getAllRootBillDataIds() {
        //因为集合中的单据id 供后续查询其子级单据使用 即从当前ID开始，递归查询子级单据（编码升序）
        String selectFields = "id, number, name, parent, longnumber, isleaf,status,enable,remark,level,project,isautocollect";
        List<QFilter> qFilters = getListFilters();
        DynamicObjectCollection filterDOCollection = QueryServiceHelper.query(formId,
                selectFields, qFilters.toArray(new QFilter[1]), "number");
        Set<Long> nodePkSet = new HashSet<>(filterDOCollection.size());
        for (DynamicObject filterDO : filterDOCollection) {
            nodePkSet.add((Long) filterDO.get("id"));
        }
        // A record is a root when its parent is not among the matched ids, or has no parent. For
        // example, if the filters return ids 10 and 11, 11's parent is 10 and 10's parent is 5,
        // only 10 becomes a root and 11 shows under it.
        for (DynamicObject filterDO : filterDOCollection) {
            if (!nodePkSet.contains(filterDO.get("parent"))) {
                rootDataIdSet.add(filterDO.get("id").toString());
            }
            allDataIdSet.add(filterDO.get("id").toString());
        }
    }

    /**
     * 获取过滤面板中的条件
     */
    private List<QFilter> getListFilters() {
        IPageCache pageCache = getView().getPageCache();
        // Filters are stored in the page cache under keys prefixed with the page id: the count
        // under "<pageId>-filterCnt" and each serialized filter under "<pageId>-0", "<pageId>-1"
        // and so on.
        String preCacheKey = this.getView().getPageId() + "-";
        String cacheKey = preCacheKey + FILTER_COUNT_CACHE;
        String filterCntStr = pageCache.get(cacheKey);
        // A missing or blank count means no filters; a non-numeric count makes parseInt throw.
        int filterCnt = StringUtils.isBlank(filterCntStr) ? 0 : Integer.parseInt(filterCntStr);
        List<QFilter> filterArr = new ArrayList<>(filterCnt);
        for (int i = 0; i < filterCnt; i++) {
            String filterStr = pageCache.get(preCacheKey + i);
            filterArr.add(QFilter.fromSerializedString(filterStr));
        }
        return filterArr;
    }

    @Override
    public EntryData getEntryData(int rowCount, int startIndex, int endIndex, int pageCount, int pageRows, int currPageIndex, Boolean needPaged) {
        List<RowDataEntity> objs = new ArrayList<>();
        List<Object> rows = new ArrayList<>();
        // This holds only the roots for this page; their descendants are added next.
        DynamicObject[] dataEntitys = getEntryDataEntities(startIndex, endIndex);
        //实际树型分录数据对象，当前目录
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(this.getEntryKey());
        if (dataEntitys != null && dataEntitys.length > 0) {
            IDataEntityType entityType = this.getModel().getDataEntityType().getAllEntities().get(this.getEntryKey());
            //获取所有的子级单据数据 包括自身
            DynamicObjectCollection allBillDataColl = getAllBillDatas(dataEntitys);
            // The model's entry rows are replaced with this page's flattened tree, so the entry
            // collection only ever holds the page currently shown.
            dynamicObjectCollection.clear();
            dynamicObjectCollection.addAll(allBillDataColl);
            dynamicObjectCollection.setStartRowIndex(startIndex);
            int rootBillDataCnt = dataEntitys.length;
            // The number of descendant rows is added to the page span so that each row of the
            // expanded collection gets a row index counted from startIndex.
            int subBillDataCnt = allBillDataColl.size() - rootBillDataCnt;
            for (int rowIndex = 0; rowIndex < endIndex + subBillDataCnt - startIndex; ++rowIndex) {
                objs.add(new RowDataEntity(rowIndex + startIndex, allBillDataColl.get(rowIndex)));
            }
            // Form rules get the Initialized event for the new rows before their bind values are
            // computed, so rule-driven values show up in the rows.
            if (super.getRuleCount() > 0) {
                RuleContainer<FormRuleExecuteContext> ruleContainer = this.view.getService(RuleContainer.class);
                ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType), new FormRuleExecuteContext(this.view));
            }
            for (RowDataEntity obj : objs) {
                BindingContext bindCtx = new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex());
                rows.add(super.getRowBindValue(bindCtx));
            }
        }
        // rowcount and datacount both carry the root count, which keeps the pager in step with
        // getRowCount.
        Map<String, Object> data = new HashMap<>();
        data.put("rowcount", rowCount);
        data.put("rows", rows);
        data.put("pagerows", pageRows);
        data.put("pageindex", currPageIndex);
        data.put("isSplitPage", needPaged);
        data.put("phide", !needPaged);
        data.put("pagecount", pageCount);
        data.put("datacount", rowCount);
        data.put("dataindex", this.getDataIndex());
        this.fireBindEntryGridDataEvent(objs, data, startIndex);
        IDataEntityProperty property = this.getModel().getProperty(this.getEntryKey());
        if (property instanceof SubEntryProp) {
            // For a sub-entry, the current row index of the parent entry is sent as well.
            data.put("pr", this.getModel().getEntryCurrentRowIndex(property.getParent().getName()));
        }
        return new EntryData(this.getEntryKey(), startIndex, endIndex, pageCount, dataEntitys, data, null);
    }

    /**
     * 获取单据数据，根据起始索引分页范围
     */
    protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
        // Every call reloads all roots sorted by number and then takes the [startIndex, endIndex)
        // slice, so the page order follows number.
        DynamicObject[] allRootBillDatas = getAllRootBillDatas();
        return ArrayUtils.subarray(allRootBillDatas, startIndex, endIndex);
    }

    /**
     * 获取所有的顶层单据数据
     */
    private DynamicObject[] getAllRootBillDatas() {
        //因为集合中的单据id 供后续查询其子级单据使用 即从当前ID开始，递归查询子级单据（编码升序）
        String selectFields = "id, number, name, parent, longnumber, isleaf,status,enable,remark,level,project,isautocollect";
        Set<Long> ids = new HashSet<>(rootDataIdSet.size());
        for (String idString : rootDataIdSet) {
            ids.add(Long.parseLong(idString));
        }
        QFilter filter = new QFilter("id", "in", ids);
        return BusinessDataServiceHelper.load(formId, selectFields, filter.toArray(), "number");
    }

    /**
     * 获取所有的单据数据包括子级
     *
     * @param rootBillDatas 顶层单据数据
     * @return 包含所有子级的单据数据
     */
    private DynamicObjectCollection getAllBillDatas(DynamicObject[] rootBillDatas) {
        DynamicObjectCollection allBillDataColl = new DynamicObjectCollection();
        // All matched directories are loaded once per page so the recursive child search can scan
        // memory without further queries.
        Object[] directoryIds = allDataIdSet.stream().map(Long::parseLong).toArray();
        DynamicObject[] allData = BusinessDataServiceHelper.load(directoryIds,
                EntityMetadataCache.getDataEntityType(formId));
        for (DynamicObject tempObj : rootBillDatas) {
            // Roots get 0 as their tree parent id, so they show at the top level even when their
            // real parent exists outside the filtered set.
            allBillDataColl.add(transBizData2TreeEntryData(tempObj, 0));
            allBillDataColl.addAll(this.getAllSubBillDatas(tempObj.getPkValue(), allData));
        }
        return allBillDataColl;
    }

    /**
     * 递归获取子级目录数据
     *
     * @param parentId 父级ID
     * @param allData  所有目录数据
     * @return 所有子级目录的树型分录数据
     */
    private DynamicObjectCollection getAllSubBillDatas(Object parentId, DynamicObject[] allData) {
        // Children are the loaded records whose parent id equals parentId, taken in the order of
        // allData. The unboxing cast expects parentId to be a Long, as getPkValue supplies here.
        List<DynamicObject> tempSubBillData = Arrays.stream(allData)
                .filter(o -> o.getDynamicObject("parent") != null)
                .filter(o -> o.getDynamicObject("parent").getLong("id") == (Long) parentId)
                .collect(Collectors.toList());

        DynamicObjectCollection allSubBillDataColl = new DynamicObjectCollection();
        for (DynamicObject tempObj : tempSubBillData) {
            // Each child is added right before its own subtree, which gives depth-first order:
            // root A with children B and C, and B with child D, flattens to A, B, D, C.
            allSubBillDataColl.add(transBizData2TreeEntryData(tempObj, parentId));
            allSubBillDataColl.addAll(this.getAllSubBillDatas(tempObj.getPkValue(), allData));
        }
        return allSubBillDataColl;
    }

    /**
     * 将值赋值到树型分录中
     *
     * @param sourceBillData 单据数据
     * @param parentId       父级ID
     * @return 树型分录数据
     */
    private DynamicObject transBizData2TreeEntryData(DynamicObject sourceBillData, Object parentId) {
        // A new row of the tree entry type is built instead of reusing the business object. Its id
        // and pid are what link rows into the tree.
        EntityType entityType = this.getModel().getDataEntityType().getAllEntities().get(this.getEntryKey());
        DynamicObject treeRowObj = new DynamicObject(entityType);
        treeRowObj.set("id", sourceBillData.getPkValue());
        treeRowObj.set("pid", parentId);
        treeRowObj.set(4, "false");
        treeRowObj.set("number", sourceBillData);
        treeRowObj.set("enable",sourceBillData.get("enable"));
        treeRowObj.set("remark",sourceBillData.get("remark"));
        treeRowObj.set("project",sourceBillData.get("project"));
        treeRowObj.set("isautocollect",sourceBillData.get("isautocollect"));
        return treeRowObj;
    }
}
