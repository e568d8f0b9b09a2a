/*
 * Turns the attachments of one business form into document-library directory items (pmdc_docitem
 * objects) for one original directory record. getDocItems is the only entry point. It first
 * resolves the form's number, name, status, org and project fields. It then builds items for
 * attachment-panel files from bos_attachment (attachment type 1), finds every attachment field on
 * the header, entries and sub-entries, loads the qualifying bills, and builds items for their
 * bd_attachment files (attachment type 2). Bills in excludeBillIds are reconciled against the
 * caller's existing items instead of always getting fresh ones, and items whose file or bill has
 * gone are flagged invalid. The mutable bill field carries the bill being processed into
 * buildDocItem and the comparison helpers, so it must be set before either is called.
 */
package kd.pmgt.pmdc.business.doclib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * 生成目录项-单据帮助类
 */
public class SingleFormDocItemHelper {
    private static final Log logger = LogFactory.getLog(SingleFormDocItemHelper.class);
    /**
     * Filled by findDocItemTargetField with one record per attachment field found. It is only ever
     * appended to, so running getDocItems twice on one instance would register every field a
     * second time and duplicate the filters and items.
     */
    AttachmentFieldInfo attachmentFieldInfo = new AttachmentFieldInfo();
    /**
     * Items returned by getDocItems: newly built ones and, on the reconcile path for attachment
     * fields, existing items that were rebuilt because they differed. It accumulates across calls
     * and is never cleared.
     */
    List<DynamicObject> result = new ArrayList<>();
    /**
     * Existing items changed here, either flagged invalid or rebuilt from a panel attachment. Read
     * through getUpdateDocItems after getDocItems has run.
     */
    List<DynamicObject> toUpdateList = new ArrayList<>();
    /**
     * Metadata of the source form. Its name is the entity number in every query and the sourcebill
     * value written on each item, and its alias decides whether anything is processed at all.
     */
    DynamicObjectType dt;
    /**
     * key billid
     * value 目录项列表
     */
    Map<Long, List<DynamicObject>> billIdToDocItems;
    /**
     * key resource
     * value 目录项列表
     */
    Map<String, List<DynamicObject>> resourcePathToDocItems;
    /**
     * Bill ids whose items are reconciled against billIdToDocItems and resourcePathToDocItems.
     * Bills not listed here always get brand-new items.
     */
    Set<Long> excludeBillIds;
    Set<Long> billIdSet = new HashSet<>();
    /**
     * Cursor for the bill being processed, shared by buildDocItem, notSameDocItem, areObjectsSame
     * and the attachment-field walkers, which all read it instead of taking it as a parameter. It
     * is reassigned for every bill or attachment handled.
     */
    DynamicObject bill;
    /**
     * Supplies filterdata, billnofield, billnamefield and billstatusfield. Every empty value there
     * falls back to form metadata.
     */
    DynamicObject originalDocDir;
    /**
     * Resolved by findFieldSymbol. An empty value makes buildDocItem use the task-report fallback
     * or leave the item's org unset, and makes areObjectsSame accept only an empty stored value.
     */
    String orgField;
    String projectField;
    String billStatusField;
    String billNoField;
    String billNameField;
    /**
     * Attachment ids gathered from every loaded bill's attachment fields in the first pass. They
     * are then loaded in one batch from bd_attachment.
     */
    Set<Long> queryBdAttachmentIdSet;
    /**
     * Maps bd_attachment primary key to attachment info. When this map is empty, the whole second
     * pass over attachment fields is skipped.
     */
    Map<Long, DocLibAttachmentDto> idToAttachmentDto;

    public SingleFormDocItemHelper(DynamicObject originalDocDir, DynamicObjectType dt,
                                   Set<Long> excludeBillIds,
                                   Map<Long, List<DynamicObject>> billIdToDocItems,
                                   Map<String, List<DynamicObject>> resourcePathToDocItems) {
        // Only stores references. The two maps and excludeBillIds stay owned by the caller, and
        // existing items taken from the maps are changed in place by the set calls below.
        this.dt = dt;
        this.excludeBillIds = excludeBillIds;
        this.originalDocDir = originalDocDir;
        this.billIdToDocItems = billIdToDocItems;
        this.resourcePathToDocItems = resourcePathToDocItems;
    }

    public List<DynamicObject> getDocItems() {
        // A form without a table alias has nothing to query, so the empty result is returned
        // before any metadata is resolved.
        String alias = dt.getAlias();
        if (StringUtils.isEmpty(alias)) {
            return result;
        }
        // Must run first: getBillFilter needs billStatusField, and buildDocItem, notSameDocItem
        // and the panel query need the number, name, org and project fields resolved here.
        findFieldSymbol();
        MainEntityType docItemDt = EntityMetadataCache.getDataEntityType("pmdc_docitem");
        // The panel pass runs before the attachment-field filters are built, so panel items are
        // still returned when the form has no usable attachment field and the method returns early
        // below.
        getDocItemOnAttachmentPanel(docItemDt);
        QFilter qFilter = getBillFilter();
        findDocItemTargetField();
        // Gives one "path != 0" condition per attachment field whose aliases are all known. For
        // example, a header field plus an entry field gives two conditions, and a bill qualifies
        // when either is set.
        List<QFilter> filterList = buildAttachmentFilter();
        if (filterList.isEmpty()) {
            return result;
        }
        QFilter toOrFilter = filterList.get(0);
        // ORs every later condition into the first one. The combined condition is then ANDed with
        // the bill filter, so only bills passing the directory filter that also have at least one
        // attachment field set are loaded.
        for (int i = 1; i < filterList.size(); i++) {
            toOrFilter.or(filterList.get(i));
        }
        StringBuilder selectStr = new StringBuilder();
        // The select list names each filtered attachment path, followed by id. Only the primary
        // keys of this first load are used afterwards.
        for (QFilter filter : filterList) {
            selectStr.append(filter.getProperty()).append(",");
        }
        qFilter.and(toOrFilter);
        DynamicObject[] businessData =
                BusinessDataServiceHelper.load(dt.getName(), selectStr + "id", new QFilter[]{qFilter});
        // Reloads the qualifying bills by primary key with the full form type, so that every
        // header, entry and sub-entry collection walked below is populated.
        DynamicObject[] bills =
                BusinessDataServiceHelper.load(Arrays.stream(businessData).map(DataEntityBase::getPkValue).toArray(),
                        dt);
        int size = bills.length;
        queryBdAttachmentIdSet = new HashSet<>();
        Set<Long> matchIds = new HashSet<>(size);
        // The first pass only collects attachment ids from all bills, so bd_attachment is queried
        // once for the whole batch instead of once per bill. matchIds remembers which bills
        // qualified.
        for (DynamicObject loadedBill : bills) {
            this.bill = loadedBill;
            beforeGetDocItemOnAttachmentField(docItemDt);
            matchIds.add((Long) bill.getPkValue());
        }
        idToAttachmentDto = batchGetAttachmentInfoByAttPkOnBd(queryBdAttachmentIdSet);
        // With no attachment info found, no item is created or reconciled from attachment fields.
        if (idToAttachmentDto.size() > 0) {
            for (DynamicObject loadedBill : bills) {
                this.bill = loadedBill;
                // Unlisted bills get one new item per attachment. Listed bills are compared with
                // their saved items: changed ones are rebuilt, and items whose file vanished are
                // flagged invalid.
                if (!excludeBillIds.contains(bill.getPkValue())) {
                    afterGetDocItemOnAttachmentField(docItemDt);
                } else {
                    haveBeenSavedAfterGetDocItemOnAttachmentField(docItemDt);
                }
            }
        }
        // Listed bills missing from matchIds no longer pass the filter, no longer exist, or have
        // no attachment field set, so they were never loaded. For example, excludeBillIds {1, 2}
        // with matchIds {1} gives [2], whose saved items are handled below.
        List<Long> unMatchBillIds =
                excludeBillIds.stream().filter(o -> !matchIds.contains(o)).collect(Collectors.toList());
        for (Long billId : unMatchBillIds) {
            if (!billIdToDocItems.containsKey(billId)) {
                continue;
            }
            List<DynamicObject> docItems = billIdToDocItems.get(billId);
            for (DynamicObject docItem : docItems) {
                // Only attachment-field items (type 2) are flagged here. Panel items (type 1) of
                // the same bills are handled at the end of getDocItemOnAttachmentPanel.
                int type = docItem.getInt("attachmenttype");
                // 附件字段类型
                if (type == 2) {
                    docItem.set("isvalid", false);
                    toUpdateList.add(docItem);
                }
            }
        }
        return result;
    }

    /**
     * 需要更新的目录项，比如单据附件被删除后置为无效的目录项
     *
     * @return 更新的目录项
     */
    public List<DynamicObject> getUpdateDocItems() {
        // Meaningful only after getDocItems has run, since both the panel pass and the
        // unmatched-bill pass fill this list.
        return toUpdateList;
    }

    /**
     * 获取源头单据筛选器
     *
     * @return 筛选器
     */
    private QFilter getBillFilter() {
        // A stored filter condition on the directory record takes precedence. Without one, only
        // bills whose status equals StatusEnum.CHECKED are used.
        String filterData = originalDocDir.getString("filterdata");
        QFilter qFilter;
        if (StringUtils.isNotEmpty(filterData)) {
            // Deserializes the JSON into a FilterCondition. FilterBuilder then translates it
            // against the form's metadata into an ORM QFilter.
            FilterCondition filterCondition =
                    SerializationUtils.fromJsonString(filterData, FilterCondition.class);
            FilterBuilder filterBuilder =
                    new FilterBuilder(EntityMetadataCache.getDataEntityType(dt.getName()), filterCondition);
            filterBuilder.buildFilter();
            qFilter = filterBuilder.getQFilter();
        } else {
            // With neither a stored filter nor a resolvable status field, no bill could be
            // filtered, so processing stops with a localized business error naming the form.
            if (StringUtils.isEmpty(billStatusField)) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString("无法获取%s的状态字段，请在原始库目录中设置该单据的字段配置。", "SingleFormDocItemHelper_0",
                                "pmgt-pmdc-business"), dt.getName()));
            }
            qFilter = new QFilter(billStatusField, "=", StatusEnum.CHECKED.getValue());
        }
        if (qFilter == null) {
            // If the builder produced no QFilter, the audited-status condition is used instead.
            qFilter = new QFilter(billStatusField, "=", StatusEnum.CHECKED.getValue());
        }
        return qFilter;
    }

    /**
     * 敲定单据的标识元素
     */
    private void findFieldSymbol() {
        // Each field name comes first from the directory's configuration. The fallbacks below fill
        // only what is still empty.
        billNoField = originalDocDir.getString("billnofield");
        billNameField = originalDocDir.getString("billnamefield");
        // Resolved here so that getBillFilter, which runs later in both passes, can read it.
        this.billStatusField = getBillStatusField();
        // Picks the first of "name" and "billname" that exists as a property on the form, and
        // stays null when neither does. The property-name set is rebuilt for each candidate.
        if (StringUtils.isEmpty(billNameField)) {
            List<String> nameFields = new ArrayList<>();
            nameFields.add("name");
            nameFields.add("billname");
            billNameField = nameFields.stream()
                    .filter(it -> dt.getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet()).contains(it))
                    .findFirst().orElse(null);
        }
        // Bill forms supply their declared number field. Any other form, or a bill form without
        // one, falls back to "billno", so billNoField is never empty after this.
        if (StringUtils.isEmpty(billNoField) && dt instanceof BillEntityType) {
            billNoField = ((BillEntityType) dt).getBillNo();
        }
        if (StringUtils.isEmpty(billNoField)) {
            billNoField = "billno";
        }
        // The main organization declared on the form wins. Otherwise the first OrgProp in property
        // order is used, and orgField stays null if none exists.
        if (dt instanceof MainEntityType) {
            orgField = ((MainEntityType) dt).getMainOrg();
        }
        DataEntityPropertyCollection properties = dt.getProperties();
        for (IDataEntityProperty iDataEntityProperty : properties) {
            if (iDataEntityProperty instanceof OrgProp && StringUtils.isEmpty(orgField)) {
                orgField = iDataEntityProperty.getName();
            }
            // The project field is the first base-data property referencing bd_project. Forms
            // without one leave projectField null.
            if (iDataEntityProperty instanceof BasedataProp
                    && "bd_project".equals(((BasedataProp) iDataEntityProperty).getBaseEntityId())
                    && StringUtils.isEmpty(projectField)) {
                projectField = iDataEntityProperty.getName();
            }
        }
    }

    private String getBillStatusField() {
        // Uses the same precedence as the other fields: the configured name, then a bill form's
        // declared status field, then "status" or "billstatus" if present. Returns null when
        // nothing matches, which getBillFilter rejects unless a stored filter exists.
        String billStatus = originalDocDir.getString("billstatusfield");
        if (StringUtils.isEmpty(billStatus) && dt instanceof BillEntityType) {
            billStatus = ((BillEntityType) dt).getBillStatus();
        }
        if (StringUtils.isEmpty(billStatus)) {
            List<String> statusFields = new ArrayList<>();
            statusFields.add("status");
            statusFields.add("billstatus");
            billStatus = statusFields.stream()
                    .filter(it -> dt.getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet()).contains(it))
                    .findFirst().orElse(null);
        }
        return billStatus;
    }

    /**
     * 获取单据内附件目标字段信息
     */
    public void findDocItemTargetField() {
        // Scans only the top-level properties. Entries are passed to entryInfo, and header
        // attachment fields are recorded with no entry or sub-entry, which makes isBillHeadField
        // true for them.
        DataEntityPropertyCollection properties = dt.getProperties();
        for (IDataEntityProperty iDataEntityProperty : properties) {
            DynamicProperty property = (DynamicProperty) iDataEntityProperty;
            if (property instanceof EntryProp) {
                entryInfo(property);
            }
            if (property instanceof AttachmentProp) {
                AttachmentEntryFieldInfo attachmentEntryFieldInfo = new AttachmentEntryFieldInfo();
                attachmentEntryFieldInfo.entry = null;
                attachmentEntryFieldInfo.subEntry = null;
                attachmentEntryFieldInfo.property = property.getName();
                attachmentEntryFieldInfo.attachmentFieldTable = property.getAlias();

                // A header field needs only its own alias. buildAttachmentFilter skips the field
                // when that alias is empty.
                attachmentEntryFieldInfo.attachmentBuildFieldTableList = new ArrayList<>(1);
                attachmentEntryFieldInfo.attachmentBuildFieldTableList.add(property.getAlias());

                attachmentFieldInfo.entryFieldInfo.add(attachmentEntryFieldInfo);
            }
        }
    }

    /**
     * 单据附件字段获取目录项的步骤1
     *
     * @param docItemType 目录实体DynamicObjectType
     */
    private void beforeGetDocItemOnAttachmentField(MainEntityType docItemType) {
        // Walks each recorded attachment field at its own level: on the bill for header fields, on
        // each entry row for entry fields, and on each sub-entry row of each entry row for
        // sub-entry fields.
        for (AttachmentEntryFieldInfo entryFieldInfo : attachmentFieldInfo.entryFieldInfo) {
            if (entryFieldInfo.isBillHeadField()) {
                beforeDoGetDocItemOnAttachmentField(bill.getDynamicObjectCollection(entryFieldInfo.property),
                        docItemType);
            }
            if (entryFieldInfo.isEntryField()) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryFieldInfo.entry)) {
                    beforeDoGetDocItemOnAttachmentField(entry.getDynamicObjectCollection(entryFieldInfo.property),
                            docItemType);
                }
            }
            if (entryFieldInfo.isSubEntryField()) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryFieldInfo.entry)) {
                    for (DynamicObject subEntry : entry.getDynamicObjectCollection(entryFieldInfo.subEntry)) {
                        beforeDoGetDocItemOnAttachmentField(subEntry.getDynamicObjectCollection(entryFieldInfo.property),
                                docItemType);
                    }
                }
            }
        }
    }

    /**
     * 单据附件字段获取目录项的步骤2
     *
     * @param docItemType 目录实体DynamicObjectType
     */
    private void afterGetDocItemOnAttachmentField(MainEntityType docItemType) {
        // Same walk as the collecting pass, but creates a new type 2 item for every attachment
        // found, with no regard to saved items.
        for (AttachmentEntryFieldInfo entryFieldInfo : attachmentFieldInfo.entryFieldInfo) {
            if (entryFieldInfo.isBillHeadField()) {
                afterDoGetDocItemOnAttachmentField(bill.getDynamicObjectCollection(entryFieldInfo.property),
                        docItemType);
            }
            if (entryFieldInfo.isEntryField()) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryFieldInfo.entry)) {
                    afterDoGetDocItemOnAttachmentField(entry.getDynamicObjectCollection(entryFieldInfo.property),
                            docItemType);
                }
            }
            if (entryFieldInfo.isSubEntryField()) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryFieldInfo.entry)) {
                    for (DynamicObject subEntry : entry.getDynamicObjectCollection(entryFieldInfo.subEntry)) {
                        afterDoGetDocItemOnAttachmentField(subEntry.getDynamicObjectCollection(entryFieldInfo.property),
                                docItemType);
                    }
                }
            }
        }
    }

    /**
     * 单据附件字段获取目录项的步骤2
     *
     * @param docItemType 目录实体DynamicObjectType
     */
    private void haveBeenSavedAfterGetDocItemOnAttachmentField(MainEntityType docItemType) {
        // Gathers the resource paths of all attachments still present in this bill's attachment
        // fields across every level. The loop below uses them to decide which saved items lost
        // their file.
        Set<String> hasStillOnAttachmentSet = new HashSet<>();
        for (AttachmentEntryFieldInfo entryFieldInfo : attachmentFieldInfo.entryFieldInfo) {
            if (entryFieldInfo.isBillHeadField()) {
                haveBeenSavedAfterGetDocItemOnAttachmentField(bill.getDynamicObjectCollection(entryFieldInfo.property),
                        docItemType, hasStillOnAttachmentSet);
            }
            if (entryFieldInfo.isEntryField()) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryFieldInfo.entry)) {
                    haveBeenSavedAfterGetDocItemOnAttachmentField(entry.getDynamicObjectCollection(entryFieldInfo.property),
                            docItemType, hasStillOnAttachmentSet);
                }
            }
            if (entryFieldInfo.isSubEntryField()) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryFieldInfo.entry)) {
                    for (DynamicObject subEntry : entry.getDynamicObjectCollection(entryFieldInfo.subEntry)) {
                        haveBeenSavedAfterGetDocItemOnAttachmentField(subEntry.getDynamicObjectCollection(entryFieldInfo.property),
                                docItemType, hasStillOnAttachmentSet);
                    }
                }
            }
        }
        // Checks only this bill's saved items. A type 2 item whose resource path is no longer
        // among the bill's attachments is flagged invalid and handed on through toUpdateList;
        // for example, saved paths {a, b} and current {a} flag the item for b.
        Long pk = (Long) bill.getPkValue();
        if (!billIdToDocItems.containsKey(pk)) {
            return;
        }
        List<DynamicObject> docItemList = billIdToDocItems.get(pk);
        for (DynamicObject docItem : docItemList) {
            int type = docItem.getInt("attachmenttype");
            // 仅处理附件字段类型
            if (type != 2) {
                continue;
            }
            String resourcePath = docItem.getString("resourcepath");
            if (!hasStillOnAttachmentSet.contains(resourcePath)) {
                docItem.set("isvalid", false);
                toUpdateList.add(docItem);
            }
        }
    }

    /**
     * 获取附件面板上的目录项
     *
     * @param docItemType 目录实体DynamicObjectType
     */
    private void getDocItemOnAttachmentPanel(MainEntityType docItemType) {
        // Panel attachments of this form are bos_attachment rows whose fbilltype is the form name
        // and whose finterid, the owning bill id, is not a single blank.
        QFilter interIdFilter = new QFilter("finterid", "!=", " ");
        QFilter billTypeFilter = new QFilter("fbilltype", "=", dt.getName());
        DynamicObject[] bosAttachments = BusinessDataServiceHelper.load("bos_attachment",
                "id,finterid,fcreatemen,fcreatetime,fattachmentname,fattachmentsize,FFileId,url",
                new QFilter[]{billTypeFilter, interIdFilter});
        // Returning here also skips the invalidation loop at the end, so saved panel items keep
        // their state when the form has no panel attachments at all.
        if (bosAttachments == null || bosAttachments.length == 0) {
            return;
        }
        int size = bosAttachments.length;
        // Keyed by attachment primary key. The FFileId value becomes the resource path used to
        // match saved items, and it is also collected into a set for the invalidation loop.
        Map<Object, AttachmentDto> idToBosAttachment = new HashMap<>(size);
        Set<String> resourceFromBosAttachmentSet = new HashSet<>(size);
        for (DynamicObject it : bosAttachments) {
            AttachmentDto attachmentDto = new AttachmentDto();
            attachmentDto.setAttPk(it.getPkValue());
            attachmentDto.setAttachmentType(AttachmentType.attachmentpanel);
            attachmentDto.setCreateTime(it.getDate("fcreatetime"));
            attachmentDto.setFilename(it.getString("fattachmentname"));
            attachmentDto.setResourcePath(it.getString("FFileId"));
            idToBosAttachment.put(it.getPkValue(), attachmentDto);
            resourceFromBosAttachmentSet.add(it.getString("FFileId"));
        }
        // finterid holds the bill id as text. Long.parseLong throws NumberFormatException for any
        // non-numeric value.
        Set<Long> billDataId =
                Arrays.stream(bosAttachments).filter(it -> it.get("finterid") != null).map(it -> Long.parseLong(it.getString("finterid")))
                        .collect(Collectors.toSet());
        // Only attachments of bills that pass the same bill filter as the attachment-field pass
        // produce items.
        QFilter qFilter = getBillFilter();
        QFilter idFilter = new QFilter("id", "in", billDataId);
        DynamicObject[] billDataArray = new DynamicObject[0];
        try {
            // Selects only the resolved number, project, org and name fields, which is what
            // buildDocItem and notSameDocItem later read from these bills.
            billDataArray =
                    BusinessDataServiceHelper.load(dt.getName(),
                            String.join(",", billNoField, projectField, orgField, billNameField),
                            new QFilter[]{qFilter, idFilter});
        } catch (KDException e) {
            // A missing table for the form becomes a localized business error. Any other
            // KDException is rethrown as is.
            if ("bos.sQLTableNotExist".equals(e.getErrorCode().getCode())) {
                logger.info("元数据%s表不存在", dt.getName());
                throw new KDBizException(String.format(
                        ResManager.loadKDString("元数据%s表不存在", "SingleFormDocItemHelper_1",
                                "pmgt-pmdc-business"), dt.getName()));
            }
            throw e;
        }
        // The ids are kept as strings because finterid is read with getString and compared as
        // text.
        Set<String> passedBillIds =
                Arrays.stream(billDataArray).map(it -> it.getPkValue().toString()).collect(Collectors.toSet());
        for (DynamicObject bosAttachment : bosAttachments) {
            if (bosAttachment.get("finterid") == null ||
                    !passedBillIds.contains(bosAttachment.getString("finterid"))) {
                continue;
            }
            DynamicObject docItem = new DynamicObject(docItemType);
            // Linear search per attachment for the bill it belongs to. The null check below guards
            // against no bill being found.
            DynamicObject billForBosAttachment = Arrays.stream(billDataArray)
                    .filter(it -> it.getPkValue().toString().equals(bosAttachment.getString("finterid")))
                    .findFirst().orElse(null);
            if (billForBosAttachment == null) {
                continue;
            }
            // buildDocItem and notSameDocItem read the bill from this field, so it must be set
            // before either is called.
            this.bill = billForBosAttachment;
            if (!idToBosAttachment.containsKey(bosAttachment.getPkValue())) {
                continue;
            }
            AttachmentDto attachmentInfoByAttPk = idToBosAttachment.get(bosAttachment.getPkValue());
            // Listed bills are reconciled. A path not yet known gets a new item. A known path with
            // an item of this same bill is rebuilt and queued for update only if something
            // differs. A known path used only by other bills' items gets a new item for this bill.
            if (excludeBillIds.contains(Long.parseLong(billForBosAttachment.getPkValue().toString()))) {
                String fileResource = attachmentInfoByAttPk.getResourcePath();
                if (!resourcePathToDocItems.containsKey(fileResource)) {
                    buildDocItem(attachmentInfoByAttPk, docItem, 1,
                            bosAttachment.get("fcreatemen"));
                    result.add(docItem);
                } else {
                    boolean hasByBillCreate = false;
                    DynamicObject updateDocItem = null;
                    List<DynamicObject> docItems = resourcePathToDocItems.get(fileResource);
                    // When several items share both the path and this bill id, the last one in the
                    // list is the one compared and rebuilt.
                    for (DynamicObject item : docItems) {
                        Object billId = item.get("billdataid");
                        if (!notSameValue(billId, bill.getPkValue())) {
                            hasByBillCreate = true;
                            updateDocItem = item;
                        }
                    }
                    if (hasByBillCreate) {
                        if (notSameDocItem(attachmentInfoByAttPk, updateDocItem, 1,
                                bosAttachment.get("fcreatemen"))) {
                            buildDocItem(attachmentInfoByAttPk, updateDocItem, 1,
                                    bosAttachment.get("fcreatemen"));
                            toUpdateList.add(updateDocItem);
                        }
                    } else {
                        buildDocItem(attachmentInfoByAttPk, docItem, 1,
                                bosAttachment.get("fcreatemen"));
                        result.add(docItem);
                    }
                }
            } else {
                buildDocItem(attachmentInfoByAttPk, docItem, 1,
                        bosAttachment.get("fcreatemen"));
                result.add(docItem);
            }
        }
        // 单据上已删除附件，则把其对应的目录项状态改为无效
        for (Long id : excludeBillIds) {
            // Runs only for listed bills that already have saved items. Nothing here adds to
            // result; changes go to toUpdateList.
            if (!billIdToDocItems.containsKey(id)) {
                continue;
            }
            // 单据存在时直接处理
            if (passedBillIds.contains(String.valueOf(id))) {
                // A panel item (type 1) becomes invalid when its path matches no panel attachment
                // of this form at all, not only of this bill.
                List<DynamicObject> docItemList = billIdToDocItems.get(id);
                for (DynamicObject docItem : docItemList) {
                    int type = docItem.getInt("attachmenttype");
                    String fileResource = docItem.getString("resourcepath");
                    if (type == 1 &&
                            !resourceFromBosAttachmentSet.contains(fileResource)) {
                        docItem.set("isvalid", false);
                        toUpdateList.add(docItem);
                    }
                }
            } else {
                // 当删除单据后，目录项的附件面板附件全部变成无效
                List<DynamicObject> docItemList = billIdToDocItems.get(id);
                // A listed bill missing from billDataArray, whether deleted or no longer passing
                // the filter, has all its panel items flagged invalid.
                for (DynamicObject docItem : docItemList) {
                    int type = docItem.getInt("attachmenttype");
                    if (type == 1) {
                        docItem.set("isvalid", false);
                        toUpdateList.add(docItem);
                    }
                }
            }
        }
    }

    /**
     * Adds the bd_attachment id of each row's fbasedataId object to queryBdAttachmentIdSet. A row
     * whose fbasedataId is null throws a NullPointerException at getLong.
     */
    private void beforeDoGetDocItemOnAttachmentField(DynamicObjectCollection attachmentFieldValue,
                                                     MainEntityType docItemType) {
        for (DynamicObject field : attachmentFieldValue) {
            DynamicObject baseDataId = field.getDynamicObject("fbasedataId");
            long id = baseDataId.getLong("id");
            queryBdAttachmentIdSet.add(id);
        }
    }

    /**
     * 当存在已经保存到数据库的目录项/附件时
     */
    private void haveBeenSavedAfterGetDocItemOnAttachmentField(DynamicObjectCollection
                                                                       attachmentFieldValue,
                                                               MainEntityType docItemType,
                                                               Set<String> hasStillOnAttachmentSet) {
        // For each attachment, reuses the saved item of this same bill under the same resource
        // path and rebuilds it only when notSameDocItem reports a change. Every other case gets a
        // new item.
        for (DynamicObject field : attachmentFieldValue) {
            DynamicObject baseDataId = field.getDynamicObject("fbasedataId");
            long id = baseDataId.getLong("id");
            if (!idToAttachmentDto.containsKey(id)) {
                continue;
            }
            DocLibAttachmentDto docLibAttachmentDto = idToAttachmentDto.get(id);
            AttachmentDto attachmentInfoByAttPk = docLibAttachmentDto.getAttachmentDto();
            String fileResource = attachmentInfoByAttPk.getResourcePath();
            // 存在直接使用
            if (resourcePathToDocItems.containsKey(fileResource)) {
                boolean hasByBillCreate = false;
                DynamicObject docItem = null;
                List<DynamicObject> docItems = resourcePathToDocItems.get(fileResource);
                for (DynamicObject item : docItems) {
                    Object billId = item.get("billdataid");
                    // If more than one saved item under this path belongs to the bill, the last
                    // one found is used.
                    if (!notSameValue(billId, bill.getPkValue())) {
                        hasByBillCreate = true;
                        docItem = item;
                    }
                }
                if (hasByBillCreate) {
                    if (notSameDocItem(attachmentInfoByAttPk, docItem, 2,
                            docLibAttachmentDto.getCreateUserId())) {
                        buildDocItem(attachmentInfoByAttPk, docItem, 2,
                                docLibAttachmentDto.getCreateUserId());
                        // On this path, changed saved items go into result rather than
                        // toUpdateList.
                        result.add(docItem);
                    }
                } else {
                    docItem = new DynamicObject(docItemType);
                    buildDocItem(attachmentInfoByAttPk, docItem, 2,
                            docLibAttachmentDto.getCreateUserId());
                    result.add(docItem);
                }
            } else {
                DynamicObject docItem = new DynamicObject(docItemType);
                buildDocItem(attachmentInfoByAttPk, docItem, 2,
                        docLibAttachmentDto.getCreateUserId());
                result.add(docItem);
            }
            // The path is recorded even when the item was unchanged, so unchanged items are not
            // flagged invalid by the caller.
            hasStillOnAttachmentSet.add(fileResource);
        }
    }

    /**
     * 根据单据附件字段值新建目录项
     *
     * @param attachmentFieldValue 附件字段值
     * @param docItemType          目录实体DynamicObjectType
     */
    private void afterDoGetDocItemOnAttachmentField(DynamicObjectCollection
                                                            attachmentFieldValue,
                                                    MainEntityType docItemType) {
        for (DynamicObject field : attachmentFieldValue) {
            // Each row's fbasedataId holds the bd_attachment object. Its id is the key into
            // idToAttachmentDto built by batchGetAttachmentInfoByAttPkOnBd.
            DynamicObject baseDataId = field.getDynamicObject("fbasedataId");
            long id = baseDataId.getLong("id");
            if (!idToAttachmentDto.containsKey(id)) {
                continue;
            }
            DocLibAttachmentDto docLibAttachmentDto = idToAttachmentDto.get(id);
            AttachmentDto attachmentInfoByAttPk = docLibAttachmentDto.getAttachmentDto();
            DynamicObject docItem = new DynamicObject(docItemType);
            buildDocItem(attachmentInfoByAttPk, docItem, 2,
                    docLibAttachmentDto.getCreateUserId());
            result.add(docItem);
        }
    }

    /**
     * 判断当前值和新的值是不相等，当前值为空时也返回true
     *
     * @param currentValue 当前值
     * @param newValue     新的值
     * @return true 不同
     */
    private static boolean notSameValue(Object currentValue, Object newValue) {
        // A null current value always counts as different, even when the new value is also null.
        // notSameValue(null, null) is true, and notSameValue("a", "a") is false.
        return currentValue == null || !currentValue.equals(newValue);
    }

    /**
     * 判断目录项与目标数据不相同
     *
     * @param attachmentInfoByAttPk 最新附件信息
     * @param docItem               目录项
     * @param attachmentType        附件类型
     * @param createUserId          创建用户id
     * @return true目录项与目标数据不相同
     */
    public boolean notSameDocItem(AttachmentDto attachmentInfoByAttPk,
                                  DynamicObject docItem,
                                  int attachmentType, Object createUserId) {
        // Checks stop at the first difference, in this order: number against filename, upload
        // person, upload date, a false isvalid, source bill number, org and project. A true result
        // makes the caller rebuild the item.
        Object filename = docItem.get("number");
        if (notSameValue(filename, attachmentInfoByAttPk.getFilename())) {
            return true;
        }
        Object uploadPerson = docItem.get("uploadperson");
        // createUserId is declared Object, so this goes to the Object overload. Both values are
        // cast to DynamicObject and compared by primary key.
        boolean isPersonSame = areObjectsSame(uploadPerson, createUserId);
        if (!isPersonSame) {
            return true;
        }
        Object upLoadDate = docItem.get("uploaddate");
        if (notSameValue(upLoadDate, attachmentInfoByAttPk.getCreateTime())) {
            return true;
        }
        // isvalid
        boolean isValid = docItem.getBoolean("isvalid");
        // An item flagged invalid always counts as changed, so rebuilding it sets isvalid back to
        // true.
        if (!isValid) {
            return true;
        }
        // The expected number mirrors buildDocItem for ordinary forms: the bill number, or the
        // bill name when the number is empty and a name field exists.
        Object docItemBillNo = docItem.get("sourcebillno");
        String billNo = bill.getString(billNoField);
        if (StringUtils.isEmpty(billNo) && StringUtils.isNotEmpty(billNameField)) {
            billNo = bill.getString(billNameField);
        }
        if (notSameValue(docItemBillNo, billNo)) {
            return true;
        }
        Object docItemOrg = docItem.get("org");
        // A String argument selects the field-name overload, which reads the bill's own org
        // through orgField.
        boolean isOrgSame = areObjectsSame(docItemOrg, orgField);
        if (!isOrgSame) {
            return true;
        }
        Object docItemPro = docItem.get("project");
        boolean isProSame = areObjectsSame(docItemPro, projectField);
        return !isProSame;
    }

    /**
     * Compares a stored item value with the bill's value of fieldName by primary key. Both null
     * counts as the same and exactly one null as different. When the form has no such field, only
     * an empty stored value counts as the same.
     */
    private boolean areObjectsSame(Object docItemValue, String fieldName) {
        if (StringUtils.isNotEmpty(fieldName)) {
            DynamicObject relatedObject = bill.getDynamicObject(fieldName);
            if (docItemValue == null && relatedObject == null) {
                return true;
            } else if (docItemValue != null && relatedObject != null) {
                return !notSameValue(((DynamicObject) docItemValue).getPkValue(), relatedObject.getPkValue());
            } else {
                return false;
            }
        } else {
            return docItemValue == null;
        }
    }

    /**
     * Compares the primary keys of two DynamicObjects. Both null counts as the same, exactly one
     * null as different, and a value that is not a DynamicObject throws ClassCastException.
     */
    private boolean areObjectsSame(Object docItemValue, Object compareObject) {
        if (docItemValue == null && compareObject == null) {
            return true;
        } else if (docItemValue != null && compareObject != null) {
            return !notSameValue(((DynamicObject) docItemValue).getPkValue(),
                    ((DynamicObject) compareObject).getPkValue());
        } else {
            return false;
        }
    }

    /**
     * 根据动态实体创建目录项BOS实体
     *
     * @param attachmentInfoByAttPk 源头单据附件的指定信息
     * @param docItem               目录项
     */
    private void buildDocItem(AttachmentDto attachmentInfoByAttPk, DynamicObject docItem, int attachmentType,
                              Object createUserId) {
        // 附件类型
        docItem.set("attachmenttype", attachmentType);
        // 目录类型
        docItem.set("doctype", 1);
        // 审核
        docItem.set("status", StatusEnum.CHECKED.getValue());
        // 启用
        docItem.set("enable", EnableEnum.ENABLE.getValue());
        // 是否有效
        docItem.set("isvalid", true);
        // 关联对象
        docItem.set("relateobject", 0);
        // 目录项名称
        LocaleString localeName = new LocaleString();
        // The attachment's filename is used as the name in all three locales and, below, as the
        // item number that notSameDocItem compares.
        localeName.setLocaleValue_zh_CN(attachmentInfoByAttPk.getFilename());
        localeName.setLocaleValue_en(attachmentInfoByAttPk.getFilename());
        localeName.setLocaleValue_zh_TW(attachmentInfoByAttPk.getFilename());
        docItem.set("name", localeName);
        // 目录项编号
        docItem.set("number", attachmentInfoByAttPk.getFilename());
        // 资源地址
        docItem.set("resourcepath", attachmentInfoByAttPk.getResourcePath());
        // 上传人
        docItem.set("uploadperson", createUserId);
        // 上传日期
        docItem.set("uploaddate", attachmentInfoByAttPk.getCreateTime());
        // 来源单据
        docItem.set("sourcebill", dt.getName());
        // 来源单据内码
        docItem.set("billdataid", bill.getPkValue());
        // 处理关联字段
        DynamicObject task = null;
        // For task reports, the source number, org and project come from the linked task. The
        // report is reloaded from cache because bill may hold only the few selected fields, as on
        // the panel path.
        if ("pmpt_taskreport".equals(dt.getName())) {
            DynamicObject taskReport = BusinessDataServiceHelper.loadSingleFromCache(bill.getPkValue(),
                    dt.getName());
            task = taskReport.getDynamicObject("task");
        }
        // A task report without a task falls back to the ordinary bill number, or to the bill name
        // when the number is empty.
        if ("pmpt_taskreport".equals(dt.getName()) && task != null) {
            docItem.set("sourcebillno", task.getString("name"));
        } else {
            String billNo = bill.getString(billNoField);
            if (StringUtils.isEmpty(billNo) && StringUtils.isNotEmpty(billNameField)) {
                billNo = bill.getString(billNameField);
            }
            docItem.set("sourcebillno", billNo);
        }
        // With an org field, the bill's org fills useorg, createorg and org. A task report without
        // an org field instead takes them from its task's project, loaded in full from bd_project,
        // or from the task's responsibledept when the task has no project.
        if (StringUtils.isNotEmpty(orgField)) {
            DynamicObject org = bill.getDynamicObject(orgField);
            docItem.set("useorg", org);
            docItem.set("createorg", org);
            docItem.set("org", org);
        } else if ("pmpt_taskreport".equals(dt.getName()) && task != null) {
            // 填报中若关联的项目有，则使用项目中的组织，若没有，则使用任务上的责任部门
            DynamicObject taskProject = task.getDynamicObject("project");
            if (taskProject != null) {
                taskProject = BusinessDataServiceHelper.loadSingle(taskProject.getPkValue(),
                        EntityMetadataCache.getDataEntityType("bd_project"));
                docItem.set("useorg", taskProject.get("useorg"));
                docItem.set("createorg", taskProject.get("createorg"));
                docItem.set("org", taskProject.get("org"));
            } else {
                docItem.set("useorg", task.get("responsibledept"));
                docItem.set("createorg", task.get("responsibledept"));
                docItem.set("org", task.get("responsibledept"));
            }
        }
        // The project comes from the bill's project field, otherwise from a task report's task.
        // For other forms without a project field, it is left unset.
        if (StringUtils.isNotEmpty(projectField)) {
            docItem.set("project", bill.getDynamicObject(projectField));
        } else if ("pmpt_taskreport".equals(dt.getName()) && task != null) {
            docItem.set("project", task.getDynamicObject("project"));
        }
    }

    /**
     * 获取单据内分录信息
     *
     * @param property 属性
     */
    private void entryInfo(DynamicProperty property) {
        // Records attachment fields one and two levels down: directly in this entry, or in one of
        // its sub-entries. Nesting below a sub-entry is not scanned.
        this.attachmentFieldInfo.formId = dt.getName();
        EntryType entryDT = (EntryType) ((EntryProp) property).getDynamicCollectionItemPropertyType();
        DataEntityPropertyCollection entryProperties = entryDT.getProperties();
        for (IDataEntityProperty iDataEntityProperty : entryProperties) {
            DynamicProperty entryProperty = (DynamicProperty) iDataEntityProperty;
            if (entryProperty instanceof EntryProp) {
                EntryType subEntryDT = (EntryType) ((EntryProp) entryProperty).getDynamicCollectionItemPropertyType();
                DataEntityPropertyCollection subEntryProperties = subEntryDT.getProperties();
                for (IDataEntityProperty dataEntityProperty : subEntryProperties) {
                    DynamicProperty subEntryProperty = (DynamicProperty) dataEntityProperty;
                    if (subEntryProperty instanceof AttachmentProp) {
                        AttachmentEntryFieldInfo attachmentEntryFieldInfo = new AttachmentEntryFieldInfo();
                        attachmentEntryFieldInfo.entry = property.getName();
                        attachmentEntryFieldInfo.subEntry = subEntryDT.getName();
                        attachmentEntryFieldInfo.property = subEntryProperty.getName();
                        attachmentEntryFieldInfo.attachmentFieldTable = subEntryProperty.getAlias();

                        // The alias list holds the field's alias plus its parent's and
                        // grandparent's, when present. All of them must be non-empty for
                        // buildAttachmentFilter to use the field.
                        attachmentEntryFieldInfo.attachmentBuildFieldTableList = new ArrayList<>(2);
                        attachmentEntryFieldInfo.attachmentBuildFieldTableList.add(subEntryProperty.getAlias());
                        if (subEntryProperty.getParent() != null) {
                            attachmentEntryFieldInfo.attachmentBuildFieldTableList.add(subEntryProperty.getParent().getAlias());
                            if (subEntryProperty.getParent().getParent() != null) {
                                attachmentEntryFieldInfo.attachmentBuildFieldTableList.add(subEntryProperty.getParent().getParent().getAlias());
                            }
                        }
                        attachmentFieldInfo.entryFieldInfo.add(attachmentEntryFieldInfo);
                    }
                }
            } else if (entryProperty instanceof AttachmentProp) {
                AttachmentEntryFieldInfo attachmentEntryFieldInfo = new AttachmentEntryFieldInfo();
                attachmentEntryFieldInfo.entry = property.getName();
                attachmentEntryFieldInfo.subEntry = null;
                attachmentEntryFieldInfo.property = entryProperty.getName();
                attachmentEntryFieldInfo.attachmentFieldTable = entryProperty.getAlias();

                // An entry-level field carries its own alias and its entry's alias, so an entry
                // without an alias keeps the field out of the bill query.
                attachmentEntryFieldInfo.attachmentBuildFieldTableList = new ArrayList<>(3);
                attachmentEntryFieldInfo.attachmentBuildFieldTableList.add(entryProperty.getAlias());
                if (entryProperty.getParent() != null) {
                    attachmentEntryFieldInfo.attachmentBuildFieldTableList.add(entryProperty.getParent().getAlias());
                }
                attachmentFieldInfo.entryFieldInfo.add(attachmentEntryFieldInfo);
            }
        }
    }

    /**
     * 批量获取附件信息
     *
     * @param pkIdList 附件pkId
     * @return 附件pkId-附件信息
     */
    public static Map<Long, DocLibAttachmentDto> batchGetAttachmentInfoByAttPkOnBd(Set<Long> pkIdList) {
        // Loads bd_attachment rows by primary key. A null or empty result yields an empty, mutable
        // map.
        DynamicObject[] dynamicObjectArray = BusinessDataServiceHelper.load(pkIdList.toArray(),
                EntityMetadataCache.getDataEntityType("bd_attachment"));
        if (dynamicObjectArray == null || dynamicObjectArray.length < 1) {
            return new HashMap<>();
        }
        Map<Long, DocLibAttachmentDto> idToAttachmentDto = new HashMap<>(dynamicObjectArray.length);
        for (DynamicObject dynamicObject : dynamicObjectArray) {
            Long pkValue = (Long) dynamicObject.getPkValue();
            String pageId = dynamicObject.getString("pageid");
            String billPkId = "";
            String entityNum = "";
            // pageid is split on underscores. Three parts give the middle one as the entity
            // number, and the last part is always taken as the bill id. For example, "p_e_9" gives
            // entity "e" and bill "9", while "p_9" gives only bill "9".
            if (pageId != null && pageId.contains("_")) {
                String[] entityArr = pageId.split("_");
                if (entityArr.length == 3) {
                    entityNum = entityArr[1];
                }
                billPkId = entityArr[entityArr.length - 1];
            }
            AttachmentDto attachmentDto = new AttachmentDto();
            attachmentDto.setAttPk(pkValue);
            attachmentDto.setEntityNum(entityNum);
            attachmentDto.setBillPkId(billPkId);
            attachmentDto.setAttachmentType(AttachmentType.attachmentfield);
            attachmentDto.setCreateTime(dynamicObject.getDate("createtime"));
            attachmentDto.setFilename(dynamicObject.getString("name"));
            attachmentDto.setSize(dynamicObject.getInt("size"));
            Object userId = dynamicObject.get("creator");
            // The creator is kept twice: as text on the AttachmentDto, empty when null, and as the
            // raw value in DocLibAttachmentDto, which callers pass on as the item's upload person.
            attachmentDto.setCreateUserId(userId == null ? "" : userId.toString());
            attachmentDto.setResourcePath(dynamicObject.getString("url"));
            DocLibAttachmentDto docLibAttachmentDto = new DocLibAttachmentDto(attachmentDto, userId);
            idToAttachmentDto.put(pkValue, docLibAttachmentDto);
        }
        return idToAttachmentDto;
    }

    /**
     * 构造附件字段的过滤器
     *
     * @return 过滤器
     */
    private List<QFilter> buildAttachmentFilter() {
        // Fields whose alias list is missing or contains an empty alias are left out. Each
        // remaining field gives a "path != 0" test. For example, entry "e" with sub-entry "s" and
        // field "f" yields the path "e.s.f".
        List<QFilter> qFilterList = new ArrayList<>(attachmentFieldInfo.entryFieldInfo.size());
        for (AttachmentEntryFieldInfo entryFieldInfo : attachmentFieldInfo.entryFieldInfo) {
            List<String> attachmentBuildFieldTableList = entryFieldInfo.attachmentBuildFieldTableList;
            if (attachmentBuildFieldTableList == null ||
                    attachmentBuildFieldTableList.stream().anyMatch(StringUtils::isEmpty)) {
                continue;
            }
            if (entryFieldInfo.isBillHeadField()) {
                qFilterList.add(new QFilter(entryFieldInfo.property, "!=", 0L));
            }
            if (entryFieldInfo.isEntryField()) {
                qFilterList.add(new QFilter(entryFieldInfo.entry + "." + entryFieldInfo.property, "!=", 0L));
            }
            if (entryFieldInfo.isSubEntryField()) {
                qFilterList.add(new QFilter(entryFieldInfo.entry + "." +
                        entryFieldInfo.subEntry + "." +
                        entryFieldInfo.property, "!=", 0L));
            }
        }
        return qFilterList;
    }

    /**
     * 附件所在的表单信息
     */
    static class AttachmentFieldInfo {
        /**
         * 表单元数据Id
         */
        public String formId;
        /**
         * 附件所在的分录
         */
        public List<AttachmentEntryFieldInfo> entryFieldInfo;

        public AttachmentFieldInfo() {
            // Starts with an empty, mutable list so that findDocItemTargetField and entryInfo can
            // append records while scanning.
            this.entryFieldInfo = new ArrayList<>();
        }

    }

    /**
     * 附件的分录信息
     */
    static class AttachmentEntryFieldInfo {
        /**
         * 分录名
         */
        public String entry;
        /**
         * 子分录名
         */
        public String subEntry;
        /**
         * 附件字段名
         */
        public String property;

        /**
         * 附件字段构造取附件表的别名
         */
        public String attachmentFieldTable;

        /**
         * 跟字段有关的表别名
         */
        public List<String> attachmentBuildFieldTableList;

        public AttachmentEntryFieldInfo() {
            // Starts empty. Each scanner replaces this list with one already holding the field's
            // aliases.
            this.attachmentBuildFieldTableList = new ArrayList<>();
        }

        public boolean isBillHeadField() {
            // A field with no entry name sits on the bill header.
            return StringUtils.isEmpty(entry);
        }

        public boolean isEntryField() {
            // A field with an entry name but no sub-entry name sits on an entry row.
            return StringUtils.isNotEmpty(entry) && StringUtils.isEmpty(subEntry);
        }

        public boolean isSubEntryField() {
            // A sub-entry name alone decides the sub-entry level, whatever the entry name holds.
            return StringUtils.isNotEmpty(subEntry);
        }
    }
}
