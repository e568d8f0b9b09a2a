/*
 * Stand-in for the kd.bos platform: the metadata registry. Each form's schema is a JSON file
 * metadata/<form>.json on the classpath:
 *   {"table": "t_x", "bill": true, "billno": "billno", "billstatus": "billstatus",
 *    "mainorg": "org", "pk": "text", "controls": {"key": "control class"},
 *    "fields": {"name": "text|long|int|decimal|bool|date|ml", "ref": "ref <entity>",
 *               "org": "org <entity>", "files": "attachment <table>",
 *               "entry": {"table": "t_x_entry", "fields": {...}}}}
 * "bill", "billno", "billstatus", "mainorg", "pk" (default long) and "controls" are optional.
 * A text, long, int, decimal or bool field may declare its default after its kind: "bool true".
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            type = read(name);
            TYPES.put(name, type);
        }
        return type;
    }

    public static MainEntityType getDataEntityTypeById(String id) {
        return getDataEntityType(id);
    }

    /** Host's part: whether a schema file exists for the form. */
    public static boolean exists(String name) {
        return name != null && EntityMetadataCache.class.getResource(resource(name)) != null;
    }

    private static String resource(String name) {
        return "/metadata/" + name + ".json";
    }

    private static MainEntityType read(String name) {
        JSONObject schema;
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream(resource(name))) {
            if (in == null) {
                throw new KDBizException("metadata " + name + " not found");
            }
            schema = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new KDBizException("metadata " + name + " unreadable: " + e.getMessage());
        }
        Map<String, String> controls = new HashMap<>();
        if (schema.containsKey("controls")) {
            schema.getJSONObject("controls").forEach((key, control) -> controls.put(key, control.toString()));
        }
        String table = schema.getString("table");
        MainEntityType type = schema.getBooleanValue("bill")
                ? new BillEntityType(name, table, schema.getString("mainorg"), controls,
                schema.getString("billno"), schema.getString("billstatus"))
                : new MainEntityType(name, table, schema.getString("pk") == null ? "long" : schema.getString("pk"),
                schema.getString("mainorg"), controls);
        addFields(type, schema.getJSONObject("fields"), false);
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields, boolean inEntry) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String name = field.getKey();
            if (field.getValue() instanceof JSONObject) {
                JSONObject entry = (JSONObject) field.getValue();
                EntryType entryType = new EntryType(name, entry.getString("table"));
                addFields(entryType, entry.getJSONObject("fields"), true);
                type.addProperty(inEntry ? new SubEntryProp(name, entryType) : new EntryProp(name, entryType));
                continue;
            }
            String[] spec = field.getValue().toString().split(" ", 2);
            switch (spec[0]) {
                case "ref":
                    type.addProperty(new BasedataProp(name, spec[1]));
                    break;
                case "org":
                    type.addProperty(new OrgProp(name, spec[1]));
                    break;
                case "attachment":
                    type.addProperty(new AttachmentProp(name, spec[1]));
                    break;
                default:
                    type.addProperty(new DynamicProperty(name, spec[0], null, spec.length > 1 ? spec[1] : null));
            }
        }
    }
}
