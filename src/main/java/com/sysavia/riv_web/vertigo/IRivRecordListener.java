/*
 * Receiver of the records of a reply or notification, or of the time-out of a request.
 */
package com.sysavia.riv_web.vertigo;

public interface IRivRecordListener
{
  /**
   * Called with the records decoded from a complete transaction.
   */
  public  void   rrlRivRecordsReceived(CRivRecord[] records);

  /**
   * Called when no reply arrived in time.
   */
  public  void   rrlTimeOutReceived();
}
