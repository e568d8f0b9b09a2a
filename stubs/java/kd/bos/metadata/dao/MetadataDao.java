/*
 * Stand-in for the kd.bos platform: form metadata lookup over the schema files. In the stand-in a
 * form's metadata id and master id are its number.
 */
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;

public class MetadataDao {
    public static boolean checkNumber(String number) {
        return EntityMetadataCache.exists(number);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return checkNumber(number) ? number : null;
    }

    public static String getMasterId(String id) {
        return id;
    }
}
