/*
 * Delegate hook that senders and listeners use to rewrite data, or to veto it by returning null.
 */
package COM.TIBCO.rv;

public interface RvDataFilter {
    public Object filterData(Object data, RvActivity pertaining);
}
