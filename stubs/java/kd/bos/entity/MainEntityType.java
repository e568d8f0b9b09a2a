/*
 * Stand-in for the kd.bos platform: the type of a form, read from its schema file.
 */
package kd.bos.entity;

import java.util.Map;

public class MainEntityType extends EntityType {
    private final String mainOrg;
    private final Map<String, String> controls;

    public MainEntityType(String name, String alias, String pkKind, String mainOrg, Map<String, String> controls) {
        super(name, alias, pkKind);
        this.mainOrg = mainOrg;
        this.controls = controls;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    /** Host's part: the control class of each control key on the form. */
    public Map<String, String> getControls() {
        return controls;
    }
}
