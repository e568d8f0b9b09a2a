/*
 * Wraps the code-rule service so that a caller always gets a bill number or an empty string, never
 * null.
 */
package kd.pmgt.pmbs.common.utils.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 编码规则帮助类
 */
public class CodeRuleHelper {

    /**
     * 按表单的编码规则生成单据编号
     *
     * @return 编号；表单没有编码规则时为空字符串，由调用方自行生成编号
     */
    public static String getBillNo(String formId, DynamicObject bill, String orgId) {
        // Checks for a rule first, so getNumber is only asked when the form, bill and org have
        // one.
        if (!CodeRuleServiceHelper.isExist(formId, bill, orgId)) {
            return "";
        }
        String number = CodeRuleServiceHelper.getNumber(formId, bill, orgId);
        // A rule that yields null also becomes "", so callers only need to test for emptiness.
        return number == null ? "" : number;
    }
}
