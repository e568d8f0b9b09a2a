/*
 * Stand-in for the kd.bos platform: a value with its display text.
 */
package kd.bos.entity;

public class ValueTextItem {
    private final String value;
    private final String text;

    public ValueTextItem(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
