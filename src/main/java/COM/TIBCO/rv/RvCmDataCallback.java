/*
 * Callback through which RvCmListener hands certified data, its reply sender and sequence number
 * to the application.
 */
package COM.TIBCO.rv;

public interface RvCmDataCallback {
    public void onCertifiedData(String subject, RvCmSender sender, Object data, String CMName, int sequenceNumber, RvCmListener listener);
}
