/*
 * Stand-in for the kd.bos platform: the row type of an entry; it is named as its entry.
 */
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name, String alias) {
        super(name, alias, "long");
    }
}
