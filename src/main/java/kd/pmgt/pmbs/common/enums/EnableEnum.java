/*
 * Maps the enabled and disabled states to the text codes stored in records.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 启用状态，存储值 "1" 启用、"0" 禁用
 */
public enum EnableEnum {
    ENABLE("1"),
    DISABLE("0");

    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
