/*
 * Stand-in for the kd.bos platform: array helpers, those of commons-lang3.
 */
package kd.bos.dataentity.utils;

public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
