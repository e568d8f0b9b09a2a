/*
 * Stand-in for the kd.bos platform: the database, kept in memory. Rows are kept per table alias
 * and keyed by id, so two entity types that name one table share its rows. An entry or attachment
 * row keeps its owner's id in the column "@parent". A save writes only its own type's columns and
 * keeps the others; a reference is stored as the referenced pk.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final String PARENT = "@parent";
    /** The entity whose records are the forms themselves: pk and number are a form's number. */
    private static final String FORM_ENTITY = "bos_formmeta";
    private static final Map<String, TreeMap<Object, Map<String, Object>>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private MemoryStore() {
    }

    /** Empties every table. */
    public static void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** A value as it is stored and compared: a record becomes its pk, an integer a long. */
    public static Object key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        boolean integer = value instanceof Integer || value instanceof Short || value instanceof Byte;
        return integer ? (Object) ((Number) value).longValue() : value;
    }

    private static TreeMap<Object, Map<String, Object>> table(String alias) {
        return TABLES.computeIfAbsent(alias, k -> new TreeMap<>());
    }

    private static Map<String, Object> row(DynamicObjectType type, Object pk) {
        if (FORM_ENTITY.equals(type.getName())) {
            return pk != null && MetadataDao.checkNumber(pk.toString()) ? Map.of("id", pk, "number", pk) : null;
        }
        return table(type.getAlias()).get(key(pk));
    }

    private static Map<Object, Map<String, Object>> children(DynamicObjectType itemType, Object parentPk) {
        Map<Object, Map<String, Object>> rows = new TreeMap<>();
        table(itemType.getAlias()).forEach((pk, row) -> {
            if (Objects.equals(row.get(PARENT), key(parentPk))) {
                rows.put(pk, row);
            }
        });
        return rows;
    }

    private static Object column(Map<String, Object> row, DynamicProperty property) {
        return row.containsKey(property.getAlias()) ? row.get(property.getAlias()) : property.getDefaultValue();
    }

    /** Saves a record with its entry and attachment rows; new records and rows get ids. */
    public static void save(DynamicObject object) {
        write(object, null);
    }

    private static void write(DynamicObject object, Object parentPk) {
        DynamicObjectType type = object.getDynamicObjectType();
        Object pk = key(object.getPkValue());
        if (pk == null || Long.valueOf(0L).equals(pk)) {
            pk = newId();
            object.set("id", pk);
        }
        Map<String, Object> row = table(type.getAlias()).computeIfAbsent(pk, k -> new HashMap<>());
        if (parentPk != null) {
            row.put(PARENT, parentPk);
        }
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.getItemType() == null) {
                row.put(property.getAlias(), key(object.getValueRaw(property)));
                continue;
            }
            Set<Object> kept = new HashSet<>();
            for (DynamicObject item : object.getDynamicObjectCollection(property.getName())) {
                write(item, pk);
                kept.add(key(item.getPkValue()));
            }
            for (Object itemPk : children(property.getItemType(), pk).keySet()) {
                if (!kept.contains(itemPk)) {
                    delete(property.getItemType(), itemPk);
                }
            }
        }
    }

    /** Deletes a record with its entry and attachment rows. */
    public static void delete(DynamicObjectType type, Object pk) {
        if (table(type.getAlias()).remove(key(pk)) == null) {
            return;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicObjectType itemType = ((DynamicProperty) p).getItemType();
            if (itemType != null) {
                children(itemType, pk).keySet().forEach(itemPk -> delete(itemType, itemPk));
            }
        }
    }

    /** The record of the pk, or null. */
    public static DynamicObject load(DynamicObjectType type, Object pk) {
        Map<String, Object> row = row(type, pk);
        return row == null ? null : read(type, row);
    }

    /** The records of the pks, in id order. */
    public static List<DynamicObject> load(DynamicObjectType type, Object[] pks) {
        return Arrays.stream(pks).map(MemoryStore::key).distinct().sorted(QFilter::compare)
                .map(pk -> load(type, pk)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    private static DynamicObject read(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject object = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.getItemType() == null) {
                object.set(property.getIndex(), column(row, property));
            } else {
                List<DynamicObject> items = object.getDynamicObjectCollection(property.getName());
                children(property.getItemType(), row.get("id")).values()
                        .forEach(item -> items.add(read(property.getItemType(), item)));
            }
        }
        return object;
    }

    /**
     * The records of the type that pass every filter (a null filter is ignored), in id order, or
     * by orderBy: property names, each optionally followed by "desc", separated by commas.
     */
    public static List<DynamicObject> select(DynamicObjectType type, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(type.getAlias()).values()) {
            if (filters == null || Arrays.stream(filters)
                    .allMatch(filter -> filter == null || filter.test(path -> values(type, row, path)))) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            Comparator<Map<String, Object>> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<Map<String, Object>> next = (a, b) ->
                        QFilter.compare(values(type, a, words[0]).get(0), values(type, b, words[0]).get(0));
                next = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            rows.sort(order);
        }
        return rows.stream().map(row -> read(type, row)).collect(Collectors.toList());
    }

    /**
     * The values of a property path on a row: through a reference to the referenced record's
     * row, through an entry to each of its rows; an attachment field gives its files' ids.
     */
    public static List<Object> values(DynamicObjectType type, Map<String, Object> row, String path) {
        int dot = path.indexOf('.');
        DynamicProperty property = type.property(dot < 0 ? path.trim() : path.substring(0, dot).trim());
        String rest = dot < 0 ? null : path.substring(dot + 1);
        List<Object> values = new ArrayList<>();
        if (property.getItemType() != null) {
            String itemPath = rest != null ? rest : property instanceof AttachmentProp ? "fbasedataId" : "id";
            for (Map<String, Object> item : children(property.getItemType(), row.get("id")).values()) {
                values.addAll(values(property.getItemType(), item, itemPath));
            }
        } else if (rest == null) {
            values.add(column(row, property));
        } else if (property instanceof BasedataProp) {
            DynamicObjectType referenced = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            Map<String, Object> referencedRow = row(referenced, column(row, property));
            if (referencedRow != null) {
                values.addAll(values(referenced, referencedRow, rest));
            }
        }
        return values;
    }
}
