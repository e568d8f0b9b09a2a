/*
 * Stand-in for the kd.bos platform: the type of a bill form.
 */
package kd.bos.entity;

import java.util.Map;

public class BillEntityType extends MainEntityType {
    private final String billNo;
    private final String billStatus;

    public BillEntityType(String name, String alias, String mainOrg, Map<String, String> controls,
                          String billNo, String billStatus) {
        super(name, alias, "long", mainOrg, controls);
        this.billNo = billNo;
        this.billStatus = billStatus;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }
}
