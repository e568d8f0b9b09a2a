/*
 * Stand-in for the kd.bos platform: a reference to an organisation.
 */
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    public OrgProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
