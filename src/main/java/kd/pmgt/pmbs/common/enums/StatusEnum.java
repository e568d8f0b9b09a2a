/*
 * Holds the one stored code for a bill's checked status, read through getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 单据状态，存储值 "C" 已审核
 */
public enum StatusEnum {
    CHECKED("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
