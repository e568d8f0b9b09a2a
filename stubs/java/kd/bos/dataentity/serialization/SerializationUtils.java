/*
 * Stand-in for the kd.bos platform: Java serialization kept as Base64 text, and JSON.
 */
package kd.bos.dataentity.serialization;

import java.io.Serializable;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String serializeToBase64(Object object) {
        return Base64.getEncoder().encodeToString(org.apache.commons.lang3.SerializationUtils.serialize((Serializable) object));
    }

    public static Object deSerializeFromBase64(String text) {
        return org.apache.commons.lang3.SerializationUtils.deserialize(Base64.getDecoder().decode(text));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
