package com.sysavia.riv_web.vertigo;

import COM.TIBCO.rv.RvTimer;
import COM.TIBCO.rv.RvTimerCallback;

import java.util.Hashtable;

/**
 * CRivClientInterface class.
 *
 * <p>Generic class for providing an interface
 * to a <code>CRivClient</code>, wrapping user
 * record listeners and timer callbacks.</p>
 *
 */
public class CRivClientInterface 
{   
    private CRivClient  		m_Client;
    
    // Services that have been set up need
    // to be remembered
    //
    private Hashtable           m_ServiceListeners;
    
    // If any timers are set up you'll need to keep
    // track of those
    //
    private Hashtable           m_Timers;
    
    
        
    /*
     *  Public functions
     */
	
    public CRivClientInterface()
    {
    	// Instantiate listeners list
		//
		m_ServiceListeners = new Hashtable(10);
		
		// Instantiate timers list
		//
		m_Timers  = new Hashtable(10);
    }
	
    public CRivClientInterface( CRivClient client )
    {
		this();	
		m_Client = client;
    }
     
    public CRivClient getRCIClient()
    {
        return m_Client;
    }
    
    public void setRCIClient( CRivClient client )
    {
        m_Client = client;
    }    
    
    
    public int rciSendToClient( String subject, Object Data, IRivRecordListener userListener )
    {
    	// Init return
    	//
		int irc = CRivException.RV_INVALID_SESSION;
		if (m_Client != null)
		{
			if (userListener != null)
			{
				
				// Create a query listener
				//
				RCIRecordListener recListener = new RCIRecordListener( userListener, true );
				CRivRvDataHandler qryHandler  = new CRivRvDataHandler( recListener );
				
				// Record it
				//
				recListener.setRCIRLDataHandler( qryHandler );
				
			 	// Send request
    			//
    			irc = m_Client.rcSend( subject, Data, qryHandler );
	    		
	    		// If all okay get the handler working for the client
	    		//
	    		if (irc == 1)
	    		{
	    			qryHandler.rrdhStartThread();
	    		}
		    }	
		    else
		    {
			    irc =  m_Client.rcSend( subject, Data );
		    }
		}
		return irc;
    }


	public int rciTimedSendToClient( String subject, Object Data, long timeout, IRivRecordListener userListener )
	{
		 int irc = CRivException.RV_INVALID_SESSION;
		if (m_Client != null)
		{			
			// Create both the RIVE data handler
			// and the Rendezvous callback handlers
			//
			RCIRecordListener recListener = new RCIRecordListener( userListener, true );
			CRivRvDataHandler qryHandler  = new CRivRvDataHandler( recListener );

			// Record it
			//
			recListener.setRCIRLDataHandler( qryHandler );

		 	// Send request
			//
			irc = m_Client.rcTimedSend( subject, Data, timeout, qryHandler );

			// If all okay get the handler working for the client
			//
			if (irc == 1)
			{
				qryHandler.rrdhStartThread();
			}	
		}
		return irc;
	}
    
    public int rciAddService( String subject, IRivRecordListener userListener )
    {
    	// Sanity check
    	//
    	int irc = CRivException.RV_INVALID_SESSION;
    	if (userListener == null)
    	{
    		return CRivException.NULL_POINTER_REF;
    	}
    	else if (m_ServiceListeners.containsKey( userListener ))
    	{
    		return CRivException.RV_FAILED_TO_SEND;
    	}
    	else if (m_Client != null)
    	{
    		// Create both the RIVE data handler
    		// and the Rendezvous callback handlers
    		//
    		RCIRecordListener recListener = new RCIRecordListener( userListener, false );
    		CRivRvDataHandler updateHandler  = new CRivRvDataHandler( recListener );

    		// Record it
    		//
    		recListener.setRCIRLDataHandler( updateHandler );

			// Add the service
			//
			irc =  m_Client.rcAddService( subject, updateHandler );
			
			// If all okay get the handler working for the client
    		//
    		if (irc == 1)
    		{
    			updateHandler.rrdhStartThread();
    			m_ServiceListeners.put( userListener, updateHandler );
    		}
		}
		
		return irc;
    }

	
	public boolean rciRemoveService( IRivRecordListener recListener )
	{
		// Sanity check
		//
		if (recListener == null)
		{
			return false;
		}
		
		CRivRvDataHandler rvHandler = (CRivRvDataHandler)m_ServiceListeners.get( recListener );
		if (rvHandler != null)
		{
			rvHandler.rrdhCancelListener();
			rvHandler.rrdhStopThread();
			m_ServiceListeners.remove( recListener );
			
			return true;
		}
		
		return false;
	}

  /**
  * Adds once-only timer to the session.
  * When the timer expires, the callback method
  * is invoked using timerCallback parameter.
  *
  * @param interval timeout in milliseconds
  *
  * @param timerCallback handler to execute at timeout
  *
  */   
  public int rciAddOnceOnlyTimer( long interval, IRivTimerCallback timerCallback )
  {
    // Add the timer using the client object
    //
		RvTimer timer;
		if (m_Client == null)
		{
			return CRivException.RV_INVALID_SESSION;
		}
		else if (timerCallback == null)
		{
			return CRivException.NULL_POINTER_REF;
		}
		else
		{
			
			// Create a Rendezvous callback
			//
			RCITimerCallback rciCallback = new RCITimerCallback( timerCallback );
			
			// Attach it
			//
			timer = m_Client.rcAddOnceOnlyTimer( interval, rciCallback );
			if (timer != null)
			{
				// Add the timer
				//
				m_Timers.put( timerCallback, timer );
				
				return 1;
			}
			else
			{
				return CRivException.RV_FAILED_TO_SEND;
			}
		}
  }
    
	/**
	* Sets up a repeat timer on the session.
	* When the timer expires, the callback method
	* is invoked using timerCallback parameter.
	*
	* @param interval timeout in milliseconds
	*
	* @param timerCallback handler to execute at timeout
	*
	*/    
	public int rciAddRepeatTimer( long interval, IRivTimerCallback timerCallback )
	{
	    // Add the timer using the client object
	    //
	    RvTimer timer;
	    if (m_Client == null)
	    {
	    	return CRivException.RV_INVALID_SESSION;
	    }
    	else if (timerCallback == null)
    	{
	    	return CRivException.NULL_POINTER_REF;
    	}
		else
		{
			// Create a Rendezvous callback
			//
			RCITimerCallback rciCallback = new RCITimerCallback( timerCallback );
			
			// Attach it
			//
			timer = m_Client.rcAddRepeatTimer( interval, rciCallback );
			if (timer != null)
			{
				// Add the timer
				//
				m_Timers.put( timerCallback, timer );
				return 1;
			}
			else
			{
				return CRivException.RV_FAILED_TO_SEND;
			}
		}
	}

	/*
	 * Remove a timer if there is one
	 * 
	 */
	public boolean rciRemoveTimer( IRivTimerCallback timerCallback )
	{
		// Sanity check
		//
		if (m_Client == null)
		{
	    	throw( new CRivException( CRivException.NULL_POINTER_REF, "Client object is null" ));
		}
		else if (timerCallback == null)
		{
			return false;
		}
	
		// Get timer
		//
		RvTimer timer = (RvTimer)m_Timers.get( timerCallback );
		if (timer != null)
		{
			// Remove the timer
			//
			timer.remove();
			m_Timers.remove( timerCallback );
			return true;
		}
		return false;
	}

	
	   
    /*
     *  Inner classes
     */

	public class RCIRecordListener implements IRivRecordListener
	{
		private IRivRecordListener	m_UserRecListener;
		private boolean				m_QryType;
		private CRivRvDataHandler	m_RvHandler;
		
		public RCIRecordListener( IRivRecordListener UserListener, boolean type )
		{
			m_UserRecListener = UserListener;
			m_QryType = type;
		}
		
		public void setRCIRLDataHandler( CRivRvDataHandler handler )
		{
			m_RvHandler = handler;
		}
		
		public void rrlRivRecordsReceived( CRivRecord[] recs )
		{
			if (m_QryType == true)                               
			{
				if (m_RvHandler != null)
				{
					m_RvHandler.rrdhCancelListener();
					m_RvHandler.rrdhStopThread();
				}
				else
				{
					CRivException err = new CRivException( CRivException.NULL_POINTER_REF, "CRivClientInterface.RCIRecordListener - no CRivRvDataHandler" );
					err.rePrintErrorMessage( false );
				}
			}
			if (m_UserRecListener != null)
			{
				m_UserRecListener.rrlRivRecordsReceived( recs );
			}
		}
		
		public void rrlTimeOutReceived()
		{
			if (m_RvHandler != null)
			{
				m_RvHandler.rrdhCancelListener();
				m_RvHandler.rrdhStopThread();
			}
			else
			{
				CRivException err = new CRivException( CRivException.NULL_POINTER_REF, "CRivClientInterface.RCIRecordListener - no CRivRvDataHandler" );
				err.rePrintErrorMessage( false );
			}
			if (m_UserRecListener != null)
			{
				m_UserRecListener.rrlTimeOutReceived();
			}
		}
	}
    
    /*
     * Rendezvous timer callback that forwards
     * RvTimerCallback.onTimer to the user supplied
     * <code>IRivTimerCallback</code>, if any
     *
     */
    public class RCITimerCallback implements RvTimerCallback
    {
        private IRivTimerCallback m_TimerCallback;
        
        
        public RCITimerCallback( IRivTimerCallback timerCallback )
        {
            m_TimerCallback = timerCallback;
        }
        
        public void onTimer( RvTimer invoker )
        {
            if (m_TimerCallback != null)
            {
                m_TimerCallback.rtcTimer();
            }
        }
    }
}
