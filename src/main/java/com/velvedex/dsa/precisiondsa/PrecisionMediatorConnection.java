/*
 * Opens a session through CRivClient, builds a CRivClientHelper on it, and serves model data in
 * two ways: a blocking query that sends a string to a subject and waits for the reply, and helper
 * calls that fetch all model records or register a model listener. The blocking query pairs a
 * one-shot RivModelListener with a CRivRvDataHandler. The calling thread waits on the listener's
 * monitor until a records or timeout callback sets its done flag. The constructor either builds
 * both client objects or throws, so every method works on a fully set-up connection.
 */
package com.velvedex.dsa.precisiondsa;

import com.velvedex.common.util.Debug;
import com.velvedex.response.common.RespException;
import com.velvedex.response.dsamediator.AbstractMediatorConnection;
import com.sysavia.riv_web.vertigo.CRivClient;
import com.sysavia.riv_web.vertigo.CRivClientHelper;
import com.sysavia.riv_web.vertigo.CRivException;
import com.sysavia.riv_web.vertigo.CRivRecord;
import com.sysavia.riv_web.vertigo.CRivRvDataHandler;
import com.sysavia.riv_web.vertigo.IRivRecordListener;

/**
 * This class is the layer that connects to the Precision Open API 
 */

public class PrecisionMediatorConnection extends AbstractMediatorConnection
{

  /**
   * Created only after the session opens; getAllModelRecords and addModelListener go through it.
   */
  private CRivClientHelper _crivClientHelper;
  /**
   * Session-level client; getRecordsFromQuery sends through it directly rather than through the
   * helper.
   */
  private CRivClient _crivClient;
  /**
   * Set from the constructor's latency argument, passed to CRivClient, and used by the
   * two-argument getRecordsFromQuery.
   */
  private long _defaultTimeout;

  /**
   * Manual test entry point: connects, prints the records of one query, then builds an event feed
   * source on the connection; any failure is only printed.
   */
  public static void main(String []args)
  {
	  PrecisionMediatorConnection mediator = null;

	  Debug.start(System.out);
	  PrecisionDsaDebug.DEBUG = true;

	  // Defaults used when no arguments are given; the first argument replaces the host and the
	  // second the port.
	  String rdvHost = "tcp:localhost";
	  String rdvPort = "7500";
	  if (args.length > 0)
		  rdvHost = args[0];
	  if (args.length > 1)
		  rdvPort = args[1];
	  
	  try {
		  mediator = new PrecisionMediatorConnection(rdvPort, rdvHost, "ACSONE", 100000, "admin", "");
		  Debug.println("Created the mediator connection obj");


		  String qrySub = "SYSAVIA.3.0.MODEL.QUERY";
		  String qryStr = "select * from master.entityByName where EntityName = \"172.16.1.251\";";
		  
		  CRivRecord[] records = mediator.getRecordsFromQuery(qrySub, qryStr);
		  Debug.println("Got the result from query");
		  Debug.println("There are " + records.length + " records in query");
		  for (int i=0; i < records.length; i++){
			  Debug.println("******Printing the value of Record " + i + "******");
			  Debug.println(records[i]);
		  }
		  Debug.println("Creating the event feed source");
		  new PrecisionEventFeedSource(mediator);
		  Debug.println("Created the event feed source");
	  } catch (Exception ex) {
		  Debug.printStackTrace(ex);
	  }

  }


  /**
   * Setup runs in a fixed order of client, then session, then helper; each step runs only if the
   * one before it succeeded, and any failure ends in an exception, so no half-built connection is
   * returned.
   */
  public PrecisionMediatorConnection(String rvaPort, String rvaHost, String domain, long latency, String user, String password) throws RespException, Exception
  {

    _defaultTimeout = latency;
    _crivClient = new CRivClient(_defaultTimeout, domain);

    int opened= -1;

    // A null or empty host or port fails before any session call; a non-numeric port makes
    // Integer.parseInt throw NumberFormatException, which propagates unchanged.
    if (rvaPort != null && !rvaPort.equals("") && rvaHost != null && !rvaHost.equals(""))
    {
      Debug.println("PrecisionMediatorConnection(): Connecting to rva session with rvaPort " + rvaPort + " and host "+ rvaHost);
      opened = _crivClient.rcInitSession(rvaHost, Integer.parseInt(rvaPort));
    }
    else
    {
      Debug.println("Invalid values for rvaPort and rvaHost props");
      throw new RespException("You must supply values for rvaPort and rvaHost props");
    }

    // Only a return of 1 from rcInitSession counts as an open session; any other value leads to
    // the exception below.
    if (opened==1)
    {
      Debug.println("PrecisionMediatorConnection(): Successfully opened a session to domain " + domain);
      try
      {
        _crivClientHelper = new CRivClientHelper(_crivClient, user, password, false);
      }
      catch(Exception e)
      {
	Debug.printStackTrace(e);
        Debug.println("PrecisionMediatorConnection(): Error creating CRivClientHelper for userId " + user);
        // The original cause is only printed; callers see a RespException without it.
        throw new RespException("Could not create CRivClientHelper");
	
      }
    }
    else
    {
      Debug.println("PrecisionMediatorConnection(): Error opening  a session to domain " + domain);
      throw new RespException("Could not open a Rendezvous session");
    }

  }


  /**
   * Returns the result of the static PrecisionMediator check; this instance's client is not
   * consulted.
   */
  public boolean checkConnection()
  {
      if (PrecisionMediator.checkConnection())
    {
        return true;
    }
    else
    {

	return false;
    }

  }

  /**
   * Fetches through the helper; a CRivException or any other exception is printed and turned into
   * the same RespException message.
   */
  public CRivRecord[] getAllModelRecords(long timeout) throws RespException
  {
    CRivRecord[] records = null;
    try {
      records = _crivClientHelper.getRCHAllModelRecords();
    }
    catch(CRivException cex) {
      Debug.printStackTrace(cex);
      Debug.println(cex.getMessage());
      throw new RespException("Error getting all the model records");
      
    }
    catch(Exception ex){
      Debug.printStackTrace(ex);
      throw new RespException("Error getting all the model records");
      
    }
    return records;
  }


  /**
   * Sends the queryString to the Precision subject and waits for the result. 
   */
  public CRivRecord[] getRecordsFromQuery(String subject, String queryString) throws RespException
  {
    return getRecordsFromQuery(subject, queryString, _defaultTimeout);
  }

  /**
   * Blocks the caller until the listener reports records or a timeout, then stops the handler and
   * either returns the records or throws with the listener's error string.
   */
  public CRivRecord[] getRecordsFromQuery(String subject, String queryString, long timeout) throws RespException
  {

    RivModelListener modelListener = new RivModelListener();
    CRivRvDataHandler rvDataHandler = new CRivRvDataHandler(modelListener);
    int rc;

    // Debugging

    PrecisionDsaDebug.println("getRecordsFromQuery(): subject=" +subject);
    PrecisionDsaDebug.println("getRecordsFromQuery(): queryString=" +queryString);
    PrecisionDsaDebug.println("getRecordsFromQuery(): timeout=" +timeout);
    
    try {
      // Any value other than 1 from rcTimedSend is treated as a failed send, and the method throws
      // without waiting.
      rc = _crivClient.rcTimedSend(subject, queryString, timeout, rvDataHandler);
    }
    catch(Exception e) {
      String errMsg = "Error sending " + queryString + " to " + subject;
      Debug.printStackTrace(e);
      Debug.println(errMsg);
      throw new RespException(errMsg);
    }
    

    if (rc != 1) {
      String errMsg = "Error sending " + queryString + " to " + subject;
      Debug.println(errMsg);
      throw new RespException(errMsg);
    }
    
    PrecisionDsaDebug.println("Sent the query to Precision");
    // The handler thread is started only after a successful send, so a failed send leaves no
    // listener thread running.
    rvDataHandler.rrdhStartThread();
    synchronized(modelListener)
    {
      try {
	// Testing _done in a loop under the listener's lock means a callback that ran before wait() is
	// not missed, and a wakeup with _done still false just waits again.
	while (!modelListener._done)
	  modelListener.wait();
      }
      catch(Exception ex) {
        Debug.printStackTrace(ex);
        throw new RespException("Error while waiting for results of query");
      }
    }
    // A timeout callback leaves _successful false, so it takes the error branch with the message
    // "Error: The query timed out".
    if (modelListener.isSuccessful())
    {
      PrecisionDsaDebug.println("Got a successful result from query");
      stopListening(rvDataHandler);
      return modelListener.getRecords();
    }
    else
    {
      String errMsg = "Query Error: "+modelListener.getErrorString();
      Debug.println("Error sending " + queryString + " to " + subject);
      Debug.println(errMsg);
      stopListening(rvDataHandler);
      throw new RespException(errMsg);
    }
  }

  /**
   * Cancels the listener before stopping the thread; getRecordsFromQuery calls it on both its
   * success and its error branch.
   */
  public void stopListening(CRivRvDataHandler rvDataHandler)
  {
    rvDataHandler.rrdhCancelListener();
    rvDataHandler.rrdhStopThread();
  }

  /**
   * Registers with the helper, so the listener receives model records outside the blocking query
   * path.
   */
  public void addModelListener(IRivRecordListener listener)
  {
    _crivClientHelper.rchAddModelListener(listener);
  }


  /**
   * One-shot listener for a single query: each callback stores its outcome first, then sets _done
   * and notifies the thread waiting in getRecordsFromQuery. A new instance is made for each query,
   * so _done is never reset.
   */
  private static class RivModelListener implements IRivRecordListener
  {

      private CRivRvDataHandler _rvDataHandler;
      private CRivRecord[] _crivRecords;
      private boolean _successful;
      private String _errorString;
      private boolean _done;

      public void setRvDataHandler(CRivRvDataHandler handler)
      {
        _rvDataHandler = handler;
      }

      public void rrlRivRecordsReceived(CRivRecord[] rivRecs)
      {
        _successful = true;
        _crivRecords = rivRecs;
	PrecisionDsaDebug.println("PrecisionMediatorConnection.Result received ");
        synchronized (this)
        { _done = true; notify(); }
      }

      public void rrlTimeOutReceived()
      {
        _successful = false;
        _errorString = "Error: The query timed out";
        synchronized (this)
        { _done = true; notify(); }
      }

      public boolean isSuccessful()
      {
        return _successful;
      }

      public String getErrorString()
      {
        return _errorString;
      }

      public CRivRecord[] getRecords()
      {
        return _crivRecords;
      }

      public void stopListening()
      {
        _rvDataHandler.rrdhCancelListener();
        _rvDataHandler.rrdhStopThread();
      }
  }
}
