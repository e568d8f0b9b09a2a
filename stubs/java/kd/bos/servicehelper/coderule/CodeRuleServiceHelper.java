/*
 * Stand-in for the kd.bos platform: code rules kept in the store as bos_coderule records (the
 * form they number, a prefix and the last serial used); a number is the prefix and the next
 * serial.
 */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CodeRuleServiceHelper {
    public static boolean isExist(String entityName, DynamicObject object, String orgId) {
        return rule(entityName) != null;
    }

    public static String getNumber(String entityName, DynamicObject object, String orgId) {
        DynamicObject rule = rule(entityName);
        if (rule == null) {
            return null;
        }
        long serial = rule.getLong("serial") + 1;
        rule.set("serial", serial);
        SaveServiceHelper.save(new DynamicObject[]{rule});
        return rule.getString("prefix") + serial;
    }

    private static DynamicObject rule(String entityName) {
        return BusinessDataServiceHelper.loadSingle("bos_coderule", new QFilter[]{new QFilter("bizobject", "=", entityName)});
    }
}
