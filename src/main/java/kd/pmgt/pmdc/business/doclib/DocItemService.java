/*
 * Synchronises document items (pmdc_docitem) with the business bills behind changed
 * original-library directories, then creates or toggles collection bills (pmdc_collectmanage) and
 * their collect records for those items. updateDocItem runs in a fixed order. For each directory
 * it indexes the existing items of that directory's form and lets SingleFormDocItemHelper return
 * new and changed items. It then saves new items, deletes invalid ones after detaching their
 * collect records, and updates the rest. Next it archives the first directory's items into each
 * project's library, and finally re-checks every auto-collect directory fed by the changed
 * directories against its stored filter. setFileCodeByCodeRule fills an entry's file number from
 * the pmdc_fileno code rule.
 */
package kd.pmgt.pmdc.business.doclib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.coderule.CodeRuleHelper;

/**
 * Keeps no per-call state in fields; everything a call needs is loaded inside updateDocItem, and
 * every write goes through the platform save, update and delete helpers.
 */
public class DocItemService {

    private static final Log logger = LogFactory.getLog(DocItemService.class);

    /**
     * 更新原始库目录下的资料，并按配置自动归档收集
     *
     * @param docDirectories 修改的目录
     */
    public void updateDocItem(List<DynamicObject> docDirectories) {
        // docItems gathers newly generated items from all directories so they are saved in one
        // call after the loop. toUpdateDocItems gathers existing items the helper flagged; these
        // are later split by isvalid into deletes and updates.
        List<DynamicObject> docItems = new ArrayList<>();
        List<DynamicObject> toUpdateDocItems = new ArrayList<>();
        for (DynamicObject originalDirectory : docDirectories) {
            // The directory's number is used as a form id and must name existing form metadata.
            // Otherwise the whole call fails, and because saving only happens after the loop,
            // nothing from earlier directories has been written yet.
            String formId = originalDirectory.getString("number");
            // 元数据校验
            boolean isMeta = MetadataDao.checkNumber(formId);
            if (!isMeta) {
                throw new KDBizException(String.format(ResManager.loadKDString("元数据%s不存在，请检查原始库目录对应的元数据。",
                        "DocItemService_0", "pmgt-pmdc-business"), formId));
            }
            // Resolves the form's metadata id and then its master id to get the entity type; the
            // type's name is matched against the sourcebill field of existing items.
            String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
            String masterId = MetadataDao.getMasterId(id);
            MainEntityType dt = EntityMetadataCache.getDataEntityTypeById(masterId);
            QFilter sourceBillFilter = new QFilter("sourcebill", "=", dt.getName());
            // Two-step load: first only ids by filter, then full objects by primary key, so the
            // helper receives items with all pmdc_docitem fields.
            DynamicObject[] excludeDocItems = BusinessDataServiceHelper.load("pmdc_docitem",
                    "id", new QFilter[]{sourceBillFilter});
            Object[] docItemPks = Arrays.stream(excludeDocItems).map(DataEntityBase::getPkValue)
                    .toArray();
            excludeDocItems = BusinessDataServiceHelper.load(docItemPks,
                    EntityMetadataCache.getDataEntityType("pmdc_docitem"));
            int size = excludeDocItems.length;
            // Three indexes over the same existing items: a set of bill ids, bill id to items, and
            // resourcepath to items. List values are needed because one bill can own several
            // items; for example, items A and B with billdataid 7 give billIdToDocItems {7: [A,
            // B]} and excludeBillIds {7}.
            Map<Long, List<DynamicObject>> billIdToDocItems = new HashMap<>(size);
            Set<Long> excludeBillIds = new HashSet<>(size);
            Map<String, List<DynamicObject>> resourcePathToDocItems = new HashMap<>(size);
            for (DynamicObject docItem : excludeDocItems) {
                long billDataId = docItem.getLong("billdataid");
                excludeBillIds.add(billDataId);
                // The put is required because a fresh list returned by getOrDefault is not stored
                // in the map by that call.
                List<DynamicObject> docItemList = billIdToDocItems.getOrDefault(billDataId,
                        new ArrayList<>());
                docItemList.add(docItem);
                billIdToDocItems.put(billDataId, docItemList);

                String resourcePath = docItem.getString("resourcepath");
                List<DynamicObject> resourceDocItemList = resourcePathToDocItems
                        .getOrDefault(resourcePath, new ArrayList<>());
                resourceDocItemList.add(docItem);
                resourcePathToDocItems.put(resourcePath, resourceDocItemList);
            }
            // A KDBizException from the helper is rethrown as is, so its own message reaches the
            // caller. Any other exception is replaced by a generic library-update-failed
            // KDBizException.
            try {
                SingleFormDocItemHelper docItemHelper = new SingleFormDocItemHelper(
                        originalDirectory, dt, excludeBillIds, billIdToDocItems,
                        resourcePathToDocItems);
                // start marks where this directory's items begin in the shared list, so the group
                // assignment below touches only items produced for this directory and leaves
                // earlier directories' items alone.
                int start = docItems.size();
                docItems.addAll(docItemHelper.getDocItems());
                // 只给当前目录新生成的资料设置所属目录
                for (DynamicObject docItem : docItems.subList(start, docItems.size())) {
                    docItem.set("group", originalDirectory.getPkValue());
                }
                // Whether each changed item is deleted or updated is decided only after the loop,
                // from its isvalid flag.
                toUpdateDocItems.addAll(docItemHelper.getUpdateDocItems());
            } catch (KDBizException e) {
                throw e;
            } catch (Exception e) {
                throw new KDBizException(ResManager.loadKDString("资料库更新失败，请联系管理员。",
                        "DocItemService_1", "pmgt-pmdc-business"));
            }
        }
        // 保存资料
        SaveServiceHelper.save(docItems.toArray(new DynamicObject[0]));

        // Items with isvalid false are deleted, and their primary keys are collected for both the
        // record filter and the delete call; all others are updated.
        List<DynamicObject> toDeleteItemsList = new ArrayList<>();
        List<Object> toDeleteItemsPkList = new ArrayList<>();
        List<DynamicObject> finalUpdateItemsList = new ArrayList<>();
        for (DynamicObject docItem : toUpdateDocItems) {
            if (!docItem.getBoolean("isvalid")) {
                toDeleteItemsList.add(docItem);
                toDeleteItemsPkList.add(docItem.getPkValue());
            } else {
                finalUpdateItemsList.add(docItem);
            }
        }

        // Collect records pointing at items about to be deleted are first given docitem 0, a
        // remark and enable false. Only after that update are the items themselves deleted.
        if (!toDeleteItemsList.isEmpty()) {
            // 根据docItem 找到对应的单据标记，并标记为不启用
            QFilter docItemFilter = new QFilter("docitem", "in", toDeleteItemsPkList);
            // 单据标记
            DynamicObject[] collectRecords = BusinessDataServiceHelper
                    .load("pmdc_collectrecord", "id,remark,docitem,enable", new QFilter[]{docItemFilter});
            // 标记为不启用，清空docItem字段
            if (collectRecords.length > 0) {
                for (DynamicObject collectRecord : collectRecords) {
                    collectRecord.set("docitem", 0);
                    collectRecord.set("remark", ResManager.loadKDString("原业务单据资料已删除。",
                            "DocItemService_2", "pmgt-pmdc-business"));
                    collectRecord.set("enable", false);
                }
                // 更新
                SaveServiceHelper.update(collectRecords);
            }

            // 删除docItem
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("pmdc_docitem"), toDeleteItemsPkList.toArray());
        }

        // 更新文档
        if (finalUpdateItemsList.size() > 0) {
            // Only items still valid are updated; an empty list skips the call.
            SaveServiceHelper.update(finalUpdateItemsList.toArray(new DynamicObject[0]));
        }

        // 自动归档
        if (docDirectories.isEmpty()) {
            // Returning here keeps the docDirectories.get(0) calls below from running on an empty
            // list.
            return;
        }

        docItems.addAll(finalUpdateItemsList);

        // 取第一个原始目录下的所有资料
        QFilter originalDirectoryFilter = new QFilter("group", "=",
                docDirectories.get(0).getPkValue());
        // Archiving only considers items whose group is the first changed directory.
        DynamicObject[] originItems = BusinessDataServiceHelper.load("pmdc_docitem", "id",
                new QFilter[]{originalDirectoryFilter});

        Object[] originItemPk = Arrays.stream(originItems).map(element -> element.getLong("id"))
                .toArray();

        DynamicObject[] originItemArray = BusinessDataServiceHelper.load(originItemPk,
                EntityMetadataCache.getDataEntityType("pmdc_docitem"));
        // originItemsList is also reused unchanged as the candidate list by the auto-collect loop
        // below, for every changed directory.
        List<DynamicObject> originItemsList = Arrays.stream(originItemArray).collect(Collectors.toList());

        // 按资料上的项目，归档收集到该项目资料库中对应的收集目录
        for (DynamicObject docItem : originItemsList) {
            // 获取项目
            DynamicObject project = docItem.getDynamicObject("project");
            // Items without a project, or whose project has no pmdc_doclibname, are not archived.
            if (project == null) {
                continue;
            }

            // 获取docItem上的项目bd
            QFilter projectFilter = new QFilter("project", "=", project.getPkValue());
            // 根据项目bd 找到关联的资料库名称
            DynamicObject libName = BusinessDataServiceHelper.loadSingle("pmdc_doclibname", new QFilter[]{projectFilter});
            if (libName == null) {
                continue;
            }

            // 如果该资料已经被收集了 则不用创建收集
            QFilter groupFilter = new QFilter("collectentry.docitem", "=", docItem.getPkValue());
            // 先查出单据id，再按id重新加载完整数据
            DynamicObject[] pkList = BusinessDataServiceHelper.load("pmdc_collectmanage", "id",
                    new QFilter[]{groupFilter});

            // Collection bills that already hold an entry for this item are loaded in full so
            // their entries and target directories can be checked.
            Object[] collectPkArray = Arrays.stream(pkList).
                    map(element -> element.getLong("id")).
                    toArray();

            DynamicObject[] collectManageList = BusinessDataServiceHelper.load(collectPkArray,
                    EntityMetadataCache.getDataEntityType("pmdc_collectmanage"));
            // excludeCollect becomes true only when an existing entry for this item sits in an
            // autogenerate directory whose library belongs to the item's own project. Entries in
            // any other directory do not stop a new bill from being created.
            boolean excludeCollect = false;
            for (DynamicObject manage : collectManageList) {
                // 遍历资料 如果资料所属目录是自动归档 且配置的是当前项目，则不需要再生成收集资料
                DynamicObjectCollection collectEntry = manage.getDynamicObjectCollection("collectentry");
                // 获取项目收集中跟原始资料库对应的收集资料
                Optional<DynamicObject> optional = collectEntry.stream().
                        filter(element -> element.getDynamicObject("docitem").getLong("id") == docItem.getLong("id")).
                        findFirst();
                // A bill matched by the query but lacking an entry for this exact item id is
                // skipped.
                if (!optional.isPresent()) {
                    continue;
                }
                DynamicObject entry = optional.get();
                DynamicObject group = entry.getDynamicObject("group");
                // 重新加载
                DynamicObject directory = BusinessDataServiceHelper.loadSingle(group.getPkValue(),
                        EntityMetadataCache.getDataEntityType("pmdc_docdirectory"));
                // 获取所属资料库名称
                DynamicObject docLibName = directory.getDynamicObject("doclibname");
                // A library without a project never matches, so the check falls through and a bill
                // is created.
                DynamicObject libNameProject = docLibName.getDynamicObject("project");
                if (directory.getBoolean("autogenerate") &&
                        (libNameProject != null && libNameProject.getLong("id") == project.getLong("id"))) {
                    // 如果原始资料所在的目录的是自动归档收集，且自动归档中设置的是跟原始资料一样的项目 那么不用生成新的收集资料
                    excludeCollect = true;
                    break;
                }
            }
            if (excludeCollect) {
                continue;
            }

            // The source bill is loaded by the item's billdataid from the form named by
            // sourcebill's number. Its creator and createtime become the new bill's creator,
            // auditor and both dates.
            DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(docItem.get("billdataid"),
                    docItem.getDynamicObject("sourcebill").getString("number"));
            // 新建单据 写入资料文档
            DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("pmdc_collectmanage"));
            bill.set("org", docItem.get("useorg"));
            // The org is set before this call because its id is read back from the bill to pick
            // the pmdc_collectmanage code rule.
            String billNo = CodeRuleHelper.getBillNo("pmdc_collectmanage", bill, bill.getDynamicObject("org").getString("id"));
            if (!StringUtils.isEmpty(billNo)) {
                bill.set("billno", billNo);
            } else {
                // 如果没有获取到编码则直接按工程编码_源单号_GUID末段生成
                String projectNumber = project.getString("number");
                String billNumber = docItem.getString("sourcebillno");
                String uuId = UUID.randomUUID().toString();
                // 查找 "-" 的位置，并从该位置的下一个字符开始截取到最后
                int lastIndex = uuId.lastIndexOf("-");
                if (lastIndex != -1 && lastIndex < uuId.length() - 1) {
                    String lastSegment = uuId.substring(lastIndex + 1);
                    uuId = lastSegment.toUpperCase();
                }
                bill.set("billno", projectNumber + "_" + billNumber + "_" + uuId);
            }
            bill.set("billname", docItem.get("name"));
            // New bills start in the checked status and carry autogenerate true, which is the flag
            // the auto-collect query below selects on.
            bill.set("billstatus", StatusEnum.CHECKED.getValue());
            bill.set("businessdate", new Date());
            bill.set("autogenerate", Boolean.TRUE);
            bill.set("createorg", docItem.get("createorg"));
            bill.set("creator", sourceBill.get("creator"));
            bill.set("createtime", sourceBill.get("createtime"));
            bill.set("auditor", sourceBill.get("creator"));
            bill.set("auditdate", sourceBill.get("createtime"));
            DynamicObjectCollection collectEntry = bill.getDynamicObjectCollection("collectentry");
            // 添加一条明细数据，收集目录为项目下对应第一个原始目录的目录
            DynamicObject docDirectory = docDirectories.get(0);
            QFilter originDirectoryFilter = new QFilter("origindirectory", "=", docDirectory.getPkValue());
            QFilter directoryProFilter = new QFilter("project", "=", project.getPkValue());
            DynamicObject group = BusinessDataServiceHelper.loadSingle("pmdc_docdirectory",
                    new QFilter[]{originDirectoryFilter, directoryProFilter});
            if (group == null) {
                continue;
            }
            DynamicObject entity = new DynamicObject(collectEntry.getDynamicObjectType());
            entity.set("docitem", docItem);
            entity.set("group", group);
            // The entry's file number comes from the target directory's pmdc_fileno code rule and
            // is set before the entry is added.
            setFileCodeByCodeRule(group, entity);
            collectEntry.add(entity);
            // 保存单据
            SaveServiceHelper.save(new DynamicObject[]{bill});
            // 自动归档收集，则添加单据标记
            DynamicObject collectRecord = BusinessDataServiceHelper.loadSingle(entity.getPkValue(),
                    "pmdc_collectrecord");
            // The record is read by the saved entry's primary key, so it depends on the save above
            // having produced a pmdc_collectrecord with that id. Its name, library, person, time,
            // status and enable flag are then filled from the item, library and bill.
            collectRecord.set("name", collectRecord.getDynamicObject("docitem").get("name"));
            collectRecord.set("doclibname", libName.getPkValue());
            collectRecord.set("collectperson", bill.get("creator"));
            collectRecord.set("createtime", bill.get("createtime"));
            collectRecord.set("status", bill.get("billstatus"));
            collectRecord.set("enable", EnableEnum.ENABLE.getValue());
            // 保存
            SaveServiceHelper.save(new DynamicObject[]{collectRecord});
        }

        // 循环遍历修改过的原始库目录，找到它下面所有自动收集的收集目录
        for (DynamicObject originalDirectory : docDirectories) {
            // 筛选出自动收集的 且自动归档配置为false的 收集目录
            QFilter originalDireFilter = new QFilter("collectorigindirectory",
                    "=", originalDirectory.getPkValue());
            // Only directories fed by this original directory that collect automatically and are
            // not autogenerate are re-evaluated.
            QFilter autoCollectFilter = new QFilter("isautocollect", "=", true);
            QFilter autoGenerateFilter = new QFilter("autogenerate", "=", false);
            DynamicObject[] directoryPkList = BusinessDataServiceHelper.load("pmdc_docdirectory", "id",
                    new QFilter[]{originalDireFilter, autoGenerateFilter, autoCollectFilter});
            Object[] pkArray = Arrays.stream(directoryPkList).map(DataEntityBase::getPkValue).toArray();
            DynamicObject[] directoryList = BusinessDataServiceHelper.load(pkArray,
                    EntityMetadataCache.getDataEntityType("pmdc_docdirectory"));
            // Each directory gets its own copy of the candidates, because the project filter below
            // removes items from the list.
            for (DynamicObject directory : directoryList) {
                // 复制一份原始资料列表供当前收集目录过滤
                List<DynamicObject> tempOriginItemsList = new ArrayList<>(originItemsList);

                // 根据配置信息 过滤和目录配置项目名称一样的原始docItem
                DynamicObject docLibName = directory.getDynamicObject("doclibname");
                DynamicObject docLibNameProject = docLibName.getDynamicObject("project");
                // When the directory's library has a project, only items of that same project
                // stay. A library without a project keeps every candidate.
                if (docLibNameProject != null) {
                    Iterator<DynamicObject> iterator = tempOriginItemsList.iterator();
                    while (iterator.hasNext()) {
                        DynamicObject item = iterator.next();
                        // 获取项目
                        DynamicObject itemProject = item.getDynamicObject("project");
                        if (itemProject == null || itemProject.getLong("id") != docLibNameProject.getLong("id")) {
                            iterator.remove();
                        }
                    }
                }
                logger.info("根据项目过滤后还剩余的item:" + tempOriginItemsList.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));

                // 查看目录下是否有已经被自动收集的资料，手动收集的不管
                QFilter groupFilter = new QFilter("collectentry.group", "=", directory.getPkValue());
                QFilter autoGFilter = new QFilter("autogenerate", "=", true);
                // 先查出单据id，再按id重新加载完整数据
                DynamicObject[] pkList = BusinessDataServiceHelper.load("pmdc_collectmanage", "id",
                        new QFilter[]{groupFilter, autoGFilter});

                Object[] collectPkArray = Arrays.stream(pkList).
                        map(element -> element.getLong("id")).
                        toArray();

                DynamicObject[] collectManageList = BusinessDataServiceHelper.load(collectPkArray,
                        EntityMetadataCache.getDataEntityType("pmdc_collectmanage"));

                // 查看已经收集过的item
                List<Long> collectItemIdList = new ArrayList<>();
                Map<Long, DynamicObject> manageMap = new HashMap<>(16);
                // manageMap maps each collected item id to its bill. If the same item id appears
                // in several bills, the later bill overwrites the earlier one.
                for (DynamicObject manage : collectManageList) {
                    DynamicObjectCollection entryList = manage.getDynamicObjectCollection("collectentry");
                    for (DynamicObject entry : entryList) {
                        DynamicObject docItem = entry.getDynamicObject("docitem");
                        if (docItem != null) {
                            collectItemIdList.add(docItem.getLong("id"));
                            manageMap.put(docItem.getLong("id"), manage);
                        }
                    }
                }

                // 获取自动归档收集的筛选条件
                String filterData = directory.getString("collectfilterdata");
                // The directory's stored collectfilterdata JSON is rebuilt as a QFilter against
                // the original directory's form. It is then combined with an id filter on the
                // candidates' bill ids, so only bills passing the configured condition come back.
                FilterCondition filterCondition = SerializationUtils.fromJsonString(filterData, FilterCondition.class);
                FilterBuilder filterBuilder = new FilterBuilder(
                        EntityMetadataCache.getDataEntityType(originalDirectory.getString("number")), filterCondition);
                filterBuilder.buildFilter();

                QFilter settingFilter = filterBuilder.getQFilter();
                Object[] billIdList = tempOriginItemsList.stream().map(element -> element.getLong("billdataid")).toArray();
                QFilter idFilter = new QFilter("id", "in", billIdList);

                // 根据目录上的单据id和过滤条件过滤出最终符合归档收集条件的资料
                DynamicObject[] bills;
                // If this query throws, the error is logged and this directory is skipped without
                // changing any bill.
                try {
                    // 查询收集配置筛选条件中配置的字段
                    bills = BusinessDataServiceHelper.load(originalDirectory.getString("number"),
                            "id", new QFilter[]{idFilter, settingFilter});
                } catch (Exception e) {
                    logger.error("pmdc_load_bizBill_error:", e);
                    continue;
                }
                List<Long> conformIdList = Arrays.stream(bills).map(element -> element.getLong("id")).collect(Collectors.toList());
                // 区分不符合筛选规则的资料和符合筛选规则的资料
                List<DynamicObject> errorItems = new ArrayList<>();
                List<DynamicObject> conformItems = new ArrayList<>();

                // Each remaining item is sorted by whether its bill id passed the configured
                // filter.
                for (DynamicObject item : tempOriginItemsList) {
                    if (conformIdList.contains(item.getLong("billdataid"))) {
                        conformItems.add(item);
                    } else {
                        errorItems.add(item);
                    }
                }

                logger.info("conformItems:" + conformItems.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
                logger.info("errorItems:" + errorItems.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));

                // 已收集资料所属原始目录不是当前原始目录的，也视为不符合
                for (Map.Entry<Long, DynamicObject> entry : manageMap.entrySet()) {
                    DynamicObject manage = entry.getValue();
                    // 遍历收集明细
                    DynamicObjectCollection collection = manage.getDynamicObjectCollection("collectentry");
                    for (DynamicObject dyn : collection) {
                        DynamicObject manageItem = dyn.getDynamicObject("docitem");
                        if (manageItem == null) {
                            continue;
                        }
                        DynamicObject itemGroup = manageItem.getDynamicObject("group");
                        if (itemGroup.getLong("id") != originalDirectory.getLong("id")) {
                            errorItems.add(manageItem);
                        }
                    }
                }

                // 已收集过的资料启用收集标识，未收集过的新建收集单
                for (DynamicObject docItem : conformItems) {
                    // An already collected item is re-enabled in place: only the first matching
                    // entry in its mapped bill gets collectenable true, and the bill is saved only
                    // if such an entry was found.
                    if (collectItemIdList.contains(docItem.getLong("id"))) {
                        // 修改收集标识
                        // 获取对应的收集管理bill
                        DynamicObject manage = manageMap.get(docItem.getLong("id"));
                        // 遍历明细
                        boolean needUpdate = false;
                        DynamicObjectCollection collectEntry = manage.getDynamicObjectCollection("collectentry");
                        for (DynamicObject entry : collectEntry) {
                            DynamicObject entryDocItem = entry.getDynamicObject("docitem");
                            if (entryDocItem != null && entryDocItem.getLong("id") == docItem.getLong("id")) {
                                entry.set("collectenable", true);
                                needUpdate = true;
                                break;
                            }
                        }
                        if (needUpdate) {
                            SaveServiceHelper.save(new DynamicObject[]{manage});
                        }
                    } else {
                        // An item not yet collected gets a new bill with one entry in this
                        // directory, built as in the archive phase. The fallback number omits the
                        // project number, so SB-9 and last UUID segment 0a1b2c3d4e5f give
                        // SB-9_0A1B2C3D4E5F.
                        DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(docItem.get("billdataid"),
                                docItem.getDynamicObject("sourcebill").getString("number"));

                        // 新建单据 写入资料文档
                        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("pmdc_collectmanage"));
                        bill.set("org", docItem.get("useorg"));
                        String billNo = CodeRuleHelper.getBillNo("pmdc_collectmanage", bill, bill.getDynamicObject("org").getString("id"));
                        if (!StringUtils.isEmpty(billNo)) {
                            bill.set("billno", billNo);
                        } else {
                            // 如果没有获取到编码则直接按源单号_GUID末段生成
                            String billNumber = docItem.getString("sourcebillno");
                            String uuId = UUID.randomUUID().toString();
                            // 查找 "-" 的位置，并从该位置的下一个字符开始截取到最后
                            int lastIndex = uuId.lastIndexOf("-");
                            if (lastIndex != -1 && lastIndex < uuId.length() - 1) {
                                String lastSegment = uuId.substring(lastIndex + 1);
                                uuId = lastSegment.toUpperCase();
                            }
                            bill.set("billno", billNumber + "_" + uuId);
                        }
                        bill.set("billname", docItem.get("name"));
                        bill.set("billstatus", StatusEnum.CHECKED.getValue());
                        bill.set("businessdate", new Date());
                        bill.set("autogenerate", Boolean.TRUE);
                        bill.set("createorg", docItem.get("createorg"));
                        bill.set("creator", sourceBill.get("creator"));
                        bill.set("createtime", sourceBill.get("createtime"));
                        bill.set("auditor", sourceBill.get("creator"));
                        bill.set("auditdate", sourceBill.get("createtime"));
                        DynamicObjectCollection collectEntry = bill.getDynamicObjectCollection("collectentry");
                        // 添加一条明细数据
                        DynamicObject entity = new DynamicObject(collectEntry.getDynamicObjectType());
                        entity.set("docitem", docItem);
                        entity.set("group", directory);
                        setFileCodeByCodeRule(directory, entity);
                        collectEntry.add(entity);
                        // 保存单据
                        SaveServiceHelper.save(new DynamicObject[]{bill});
                        // 自动归档收集，则添加单据标记
                        DynamicObject collectRecord = BusinessDataServiceHelper.loadSingle(entity.getPkValue(), "pmdc_collectrecord");
                        collectRecord.set("name", collectRecord.getDynamicObject("docitem").get("name"));
                        // The record's library here is the collection directory's own library, not
                        // the project library looked up in the archive phase.
                        collectRecord.set("doclibname", directory.getDynamicObject("doclibname").getPkValue());
                        collectRecord.set("collectperson", bill.get("creator"));
                        collectRecord.set("createtime", bill.get("createtime"));
                        collectRecord.set("status", bill.get("billstatus"));
                        collectRecord.set("enable", EnableEnum.ENABLE.getValue());
                        // 保存
                        SaveServiceHelper.save(new DynamicObject[]{collectRecord});
                    }
                }

                // 剔除不符合归档收集标准的资料
                for (DynamicObject errorItem : errorItems) {
                    // 根据item找到单据，将对应的明细改为未收集
                    // 获取对应的收集管理bill
                    DynamicObject errorManage = manageMap.get(errorItem.getLong("id"));
                    // An item with no bill in manageMap has nothing to disable and is skipped.
                    // Entries are never removed here; only their collectenable flag is cleared.
                    if (errorManage != null) {
                        // 遍历明细，修改收集标识
                        boolean needUpdate = false;
                        DynamicObjectCollection collectEntry = errorManage.getDynamicObjectCollection("collectentry");
                        for (DynamicObject entry : collectEntry) {
                            DynamicObject entryDocItem = entry.getDynamicObject("docitem");
                            if (entryDocItem != null && entryDocItem.getLong("id") == errorItem.getLong("id")) {
                                // 不删除明细，修改收集标识为false
                                entry.set("collectenable", false);
                                needUpdate = true;
                                break;
                            }
                        }
                        if (needUpdate) {
                            SaveServiceHelper.save(new DynamicObject[]{errorManage});
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a transient pmdc_fileno object carrying the directory and its library so the code
     * rule can be evaluated against them. The generated number is written to the entry's fileno
     * only when a rule exists and returns a non-null number; otherwise fileno is left unchanged.
     */
    private void setFileCodeByCodeRule(DynamicObject docDirectory, DynamicObject entry) {
        // 规则动态对象类型
        String formId = "pmdc_fileno";
        DynamicObject goal = new DynamicObject(EntityMetadataCache.getDataEntityType(formId));
        goal.set("doclibname", docDirectory.getDynamicObject("doclibname"));
        goal.set("docdirectory", docDirectory);
        // 判断是否按照自定义编码规则生成编码
        boolean isExistCodeRule = CodeRuleServiceHelper.isExist(formId, goal, String.valueOf(RequestContext.get().getOrgId()));
        if (isExistCodeRule) {
            // 按照编码规则生成编码
            String billNo = CodeRuleServiceHelper.getNumber(formId, goal, String.valueOf(RequestContext.get().getOrgId()));
            if (billNo != null) {
                entry.set("fileno", billNo);
            }
        }
    }

}
