/*
 * Stand-in for the kd.bos platform: the current user's context.
 */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    /** Host's part: the org the user works in. */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
