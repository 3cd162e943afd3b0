/*
 * Receives the active-member count that RvFtMonitor queues from native code.
 */
package COM.TIBCO.rv;

public abstract interface RvFtMonitorCallback
{
    public abstract void onFtMonitorChange(int activeCount, RvFtMonitor monitor);
}
