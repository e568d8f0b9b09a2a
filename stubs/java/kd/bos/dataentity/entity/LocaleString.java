/*
 * Stand-in for the kd.bos platform: a multi-language text; the stand-in's current language is
 * zh_CN.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LocaleString implements Serializable {
    private final Map<String, String> values = new HashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        values.put("zh_CN", value);
    }

    public void setLocaleValue_zh_CN(String value) {
        values.put("zh_CN", value);
    }

    public void setLocaleValue_en(String value) {
        values.put("en", value);
    }

    public void setLocaleValue_zh_TW(String value) {
        values.put("zh_TW", value);
    }

    /**
     * This stub always returns the zh_CN text, whatever other languages are set; the platform
     * returns the text of the current language.
     */
    public String getLocaleValue() {
        return values.get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
