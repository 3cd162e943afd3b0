package com.sysavia.riv_web.vertigo;

import COM.TIBCO.rv.RvDataCallback;
import COM.TIBCO.rv.RvEncrypted;
import COM.TIBCO.rv.RvException;
import COM.TIBCO.rv.RvListener;
import COM.TIBCO.rv.RvMsg;
import COM.TIBCO.rv.RvOpaque;
import COM.TIBCO.rv.RvSender;
import COM.TIBCO.rv.RvSession;
import COM.TIBCO.rv.RvTimer;
import COM.TIBCO.rv.RvTimerCallback;

import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/**
 * CRivClient class.
 *
 * <p>Common client for Vertigo work over a Rendezvous
 * session. Subjects are stamped with the client's
 * domain before anything is sent or listened on.</p>
 *
 */
public class CRivClient
{
    /*
     *  Class properties
     */
         



    /**
     * Client's domain, specifying which other clients it needs to talk to.
     */ 
    private String m_Domain;
    
    /**
     * Current timeout used for sending/receiving messages.
     *
     */
    private long m_TimeOut;

	
    
    /**
     * RvSession used for all communication
     *
     */
    private RvSession m_Session;
    
    /**
     * Hashtable to store RvSenders for fast sending
     *
     */
    private Hashtable m_SenderTable;
    
    // Defaults
    /**
     * Default latency
     *
     */
	 public static final long
	    RIV_DEFAULT_LATENCY = 3000;  	    	    	    	    	


    /*
     *
     *  Public (yes, API) methods
     *
     */
  	
    /**
     * Must be used to create any client.
     *
     * After creation, the client
	 * must be initiated using rcInitSession().
     *
     * @param timeout A <code>long</code> value representing
     * the timeout to be used in milliseconds
     *
     * @param domain A <code>String</code> object naming the
     * domain this client belongs to
     *
     */	
	public CRivClient(long timeout, String domain)
	{
    	// Make sure we have a valid domain
    	//
    	if (domain == null)
    	{
            // NULL POINTER EXCEPTION
            //
       		throw( new CRivException( CRivException.NULL_POINTER_REF ) );
    	}
    	
    	// Set the domain for this session
    	//
    	m_Domain = domain;
    	
    	// Set the timeout
    	//
    	m_TimeOut = timeout;
 	}

    /**
     * Initiates a Rendezvous session. Single entry point.
     * Can be called if a session doesn't exist, or if
     * its already running and needs to be re-initialised.
     * Must be called before any work can be done.
     *
     * @return 1 if successful, negative value on error
     *
     */
    public int rcInitSession()
    {
    	return rcInitSession(null, null, null);
    }
 
    /**
     * Initiates a Rendezvous session. Single entry point.
     * Can be called if a session doesn't exist, or if
     * its already running and needs to be re-initialised.
     * Must be called before any work can be done.
     *
     * @param p_Service a <code>String</code> object specifying the session
     * @param p_Network a <code>String</code> object specifying the session
     * @param p_Daemon a <code>String</code> object specifying the session
     *
     * @return 1 if successful, negative value on error
     *
     */
		 public int rcInitSession(String p_Service, String p_Network, String p_Daemon)
    {
    	// Declare return
    	//
    	int irc = 1;
    	
			// Sanity check
    	//
			if (m_Session != null)
			{
	    	rcTerminateSession();
	  	}
    	
    	// Rendezvous licence properties
    	//
    	Properties props = System.getProperties();
    	props.put("rv.fi", "YOUR_LICENSEE_ID");
    	props.put("rv.fn", "ExampleSoft");
    	props.put("rv.fk", "0");
    	props.put("rv.ft", "YOUR_LICENSE_KEY");
    	
    	// Try and get a Rendezvous session handle
    	//
     	try
     	{
        m_Session = new RvSession( p_Service, p_Network , p_Daemon );
     	}
     	catch (RvException rve)
     	{
            // Could not init RVS
            //
            System.err.println("Error in rcInitSession(), could not create rvd session : " + rve);
        	  irc = CRivException.RV_INVALID_SESSION;
     	}
     	catch (SecurityException se)
     	{
            // Could not init RVS
            //
            System.err.println("Error in rcInitSession(), could not create rvd session : " + se);
        	  irc = CRivException.RV_INVALID_SESSION;
     	}
     	
     	// If all's well
     	//
     	if (irc == 1)
     	{
					// Create the address-to-sender table
					//
					m_SenderTable = new Hashtable(10);     		
     	}
    	
    	return irc;    	
    }

     /**
     * Create session using a raw socket on the default port 7600
     * @param p_Hostname DNS hostname as string
     * @return Integer indicating whether session was created. Returns 1 if session created.
     */
     public int rcInitSession (String p_Hostname)
     {
       return rcInitSession( p_Hostname, 7600 );
     }

     /**
     * Create session using a raw socket and
     * specified port
     *
     * @param p_Hostname A <code>String</code> containing
     * the DNS hostname
     * @param p_Port A <code>int</code> representing
     * the port number
     *
     * @return Integer indicating whether session was created.
     * Returns 1 if session created.
     */
     public int rcInitSession (String p_Hostname, int p_Port)
     {
    	// Declare return
    	//
    	int irc = 1;
    	
	    	// Sanity check
	    	//
	    	if (m_Session != null)
	    	{
	        rcTerminateSession();
	      }

        // Create the session
        //
        try
        {
            m_Session = new RvSession( p_Hostname, p_Port );
        }
        catch (RvException rve)
        {
            // Could not init RVS
            //
            System.err.println("Error in rcInitSession(), could not create rva session : " + rve);
        	  irc = CRivException.RV_INVALID_SESSION;
        }
    	catch (SecurityException se)
    	{
    		// Could not init RVS
    		//
    		System.err.println("Error in rcInitSession(), could not create rva session : " + se);
    		irc =  CRivException.RV_INVALID_SESSION;
   		}
     	
     	// If all's well
     	//
     	if (irc == 1)
     	{
				// Create the address-to-sender table
				//
				m_SenderTable = new Hashtable(10);     		
     	}  	
     	
     	return irc;
     }

    /**
     * Send request, no timeout, no callback.
     * A dummy callback is used and its listener
     * is removed straight after sending.
     *
     * @param p_Subject A <code>String</code> object
     * containing the subject to send to
     *
     * @param p_Data An object containing the
     * data to send to the server
     *
     * @return Integer indicating whether message was sent
     * Returns 1 if message sent.
     *
     */
    public int rcSend( String p_Subject, Object p_Data )
    {
    	// Test if Rendezvous session is valid
    	//
    	int irc = 1;
    	if ( m_Session == null || m_Session.isValid() == false )
    	{
       	// Must have Rendezvous session for this!
       	//
       	irc = CRivException.RV_INVALID_SESSION;
    	}
    	else
    	{
	    	// Check the type of the data
	    	//
	    	if ( !isRCValidOutboundType( p_Data ) )
	    	{
	        irc = CRivException.RV_INVALID_OUTBOUND_TYPE;
	        return irc;
	    	}

	    	// Stamp the domain on the subject
	    	//
	    	String domainedS = getRCDomainSubj( p_Subject );
	    	
	    	// Try to get sender from table
	    	//
	    	RvSender sender = null;
	    	if (m_SenderTable.get( domainedS ) != null)
	    	{
	    		sender = (RvSender)m_SenderTable.get( domainedS );
	    	}
	    	else
	    	{
          // Create sender
          //
          try
          {
            sender = m_Session.newSender(domainedS);
            
            // Add it to the table
            //
            m_SenderTable.put(domainedS, sender);
          }
          catch (RvException rve)
          {
              System.err.println("Error in CRivClient.rcSend() : " + rve);
              irc = CRivException.RV_FAILED_TO_SEND;
          }
	    	}
	    
	    	// Send with no callback
	    	//
            
       	if (irc == 1)
       	{
        	try
        	{
      	 		CRivDummyCallback dummyClb = new CRivDummyCallback();
           	RvListener rvListr = null;
         		if (p_Data instanceof byte[])
         		{
            	Object opaqueData = new RvOpaque((byte[])p_Data);
            	rvListr = sender.sendRequest(opaqueData, dummyClb, this);
         		}
         		else
         		{
            	rvListr = sender.sendRequest(p_Data, dummyClb, this);
         		}
         		if (rvListr != null)
           		rvListr.remove();
        	}
        	catch (RvException rve)
        	{
            System.err.println("Error in CRivClient.rcSend() : " + rve);
            irc = CRivException.RV_FAILED_TO_SEND;        		
        	}
       	}
      }
             
      // All done
      //
      return irc;
    }

    /**
     * Send request, no timeout, with callback.
     * Operates using notification methods built into
     * client and all interaction occurs through 
     * callback handlers on the client.
     *
     * @param p_Subject A <code>string</code> containing
     * subject part
     * @param p_Data An object containing
     * data to send to the server
     * @param p_Handler A <code>RvDataCallback</code> object
     * that handles the received callback
     * @return Integer indicating whether message was sent.
     * Returns 1 if message sent.
     */
    public int rcSend( String p_Subject, Object p_Data, RvDataCallback p_Handler )
    {
    	// Test if Rendezvous session is valid
    	//
    	int irc = 1;
    	if ( m_Session == null || m_Session.isValid() == false )
    	{
    		 // Must have Rendezvous session for this!
    		 //
    		 irc = CRivException.RV_INVALID_SESSION;
    	}
    	else
    	{
            // Check for NULL handler
            //
            if (p_Handler == null)
            {
        		 // NULL POINTER EXCEPTION
        		 //
        		 irc =  CRivException.NULL_POINTER_REF;
            }
            else
	    	{
		    	// Check the type of the data
		    	//
		    	if ( !isRCValidOutboundType( p_Data ) )
		    	{
		        irc = CRivException.RV_INVALID_OUTBOUND_TYPE;
		    	}
		    	else
		    	{
			    	// Stamp the domain on the subject
			    	//
			    	String domainedS = getRCDomainSubj( p_Subject );
			    	
			    	// Try to get sender from table
			    	//
			    	RvSender sender = null;
			    	if (m_SenderTable.get( domainedS ) != null)
			    	{
			    		sender = (RvSender)m_SenderTable.get( domainedS );
			    	}
			    	else
			    	{
            	// Create sender
            	//
            	try
            	{
              	sender = m_Session.newSender(domainedS);
              
              	// Add it to the table
              	//
              	m_SenderTable.put(domainedS, sender);
              }
              catch (RvException rve)
              {
                  System.err.println("Error in CRivClient.rcSend() : " + rve);
                  irc = CRivException.RV_FAILED_TO_SEND;
              }
			    	}
			    
			    	// Send with no timeout, but there will be a callback
			    	//
			    	if (irc == 1)
			    	{	
				    	try
				    	{
				    		if (p_Data instanceof byte[])
				    		{
				        	Object opaqueData = new RvOpaque( (byte[])p_Data );
				        	sender.sendRequest(opaqueData, p_Handler, this);
				    		}
				    		else
				    		{
				        	sender.sendRequest(p_Data, p_Handler, this);
				    		}
				    	}
				    	catch (RvException rve)
				    	{
				        System.err.println("Error in CRivClient.rcSend() : " + rve);
				            irc = CRivException.RV_FAILED_TO_SEND;        		
				    	}
			    	}
		    	}
	    	}
    	}

        // All done
        //
        return irc;
    }


    /**
     * Send request, timeout, callback.
     * Operates using notification methods built into
     * client and all interaction occurs through 
     * callback handlers on the client.
     *
     * @param p_Subject A <code>string</code> containing the
     * relevant enquiry topic subject part. Domain part added automatically.
     *
     * @param p_Data An object containing data to send to
     * a server.
     *
     * @param p_Timeout A <code>long</code> object containing
     * the timeout value to be applied to this message send
     *
     * @param p_Handler A <code>RvDataCallback</code> object
     * that handles the received callback
     *
     * @return Integer indicating whether message was sent.
     * Returns 1 if message sent.
     *
     */
    public int rcTimedSend( String p_Subject, Object p_Data, 
                            long p_Timeout, RvDataCallback p_Handler )
    {
      // Test if Rendezvous session is valid
      //
      int irc = 1;
      if ( m_Session == null || m_Session.isValid() == false )
      {
        // Must have Rendezvous session for this!
        //
        irc = CRivException.RV_INVALID_SESSION;
      }
      else
      {
          // Check for NULL handler
          //
          if (p_Handler == null)
          {
              // NULL POINTER EXCEPTION
              //
            irc = CRivException.NULL_POINTER_REF;
          }
          else
          {

	        // Lookup the outbound type
	    	//
	    	if ( !isRCValidOutboundType( p_Data ) )
	    	{
	          irc = CRivException.RV_INVALID_OUTBOUND_TYPE;
	        }
	        else
	        {
	        	// Add the domain
	        	//
                String domainedS = new String(p_Subject + "." + m_Domain);
                
		    	// Try to get sender from table
		    	//
		    	RvSender sender = null;
		    	if (m_SenderTable.get( domainedS ) != null)
		    	{
		    		sender = (RvSender)m_SenderTable.get( domainedS );
		    	}
		    	else
		    	{
              		// Create sender
              		//
              		try
              		{
                		sender = m_Session.newSender(domainedS);
      	        
						// Add it to the table
      					//
						m_SenderTable.put(domainedS, sender);
				    }
				    catch (RvException rve)
				    {
				        System.err.println("Error in CRivClient.rcTimedSend() : " + rve);
				        irc = CRivException.RV_FAILED_TO_SEND;
				    }
		    	}
		    
	            if (irc == 1)
	            {
	    	        try
	    	        {
	                    if (p_Data instanceof byte[])
	                    {
	    	                Object opaqueData = new RvOpaque( (byte[])p_Data );
	    	                sender.sendRequest(opaqueData, p_Timeout, p_Handler, this);
	                    }
	                    else
	                    {
	                        sender.sendRequest(p_Data, p_Timeout, p_Handler, this);
	                    }
	    	        }
	    	        catch (RvException rve)
	    	        {
	    	            System.err.println("Error in CRivClient.rcTimedSend() : " + rve);
	    	            irc = CRivException.RV_FAILED_TO_SEND;        		
	    	        }
				}
	        }
	        
          }
      }
        
        return irc;
        
    }

    /**
     * Add repeating timer.
     *
     * @param interval A <code>long</code> object containing the interval 
     * in milliseconds.
     *
     * @param handler A <code>RvTimerCallback</code> object containing the
     * code to execute.
     *
     * @return If succesful a <code>RvTimer</code> object is returned,
     * otherwise a <code>CRivException</code> is thrown.
     *
     */
    public RvTimer rcAddRepeatTimer( long interval, RvTimerCallback handler )
    {
        RvTimer rvTimer = null;
        if (m_Session != null && m_Session.isValid() && handler != null && interval > 0)
        {
            try
            {
                rvTimer = m_Session.newTimer( interval, handler, true );
            }
            catch (RvException rve)
            {
                throw( new CRivException( CRivException.RV_INVALID_SESSION, rve.getMessage() ) );
            }
        }
        else
        {
            throw( new CRivException( CRivException.RV_FAILED_TO_SEND, "Check interval > 0 and handler is not null" ) );
        }
        
        return( rvTimer );
    }

    /**
     * Adds a Rendezvous service listener.
     *
     * @param p_Subject A <code>String</code> object containing
     * the subject for the service, domain part is added automatically
     *
     * @param p_UpdateHandler A <code>RvDataCallback</code> object
     * specifying the handler to invoke when callback occurs
     *
     * @return Integer indicating whether service was added.
     * Returns 1 if service added.
     *
     */
    public int rcAddService(String p_Subject, RvDataCallback p_UpdateHandler)
    {
        // Declare return
        //
        int irc = 1;

        if ( m_Session == null )
        {
            // INVALID SESSION
            //
            irc = CRivException.RV_INVALID_SESSION;
        }
        else if ( m_Session.isValid() )  /* attach only if valid session */
        {       
            // Add the domain
            //
            String domainedSubj = new String(p_Subject + "." + m_Domain);
        
            // Try to attach a listener
            //
            try
            {
                m_Session.newListener(domainedSubj, p_UpdateHandler );
                irc = 1;
            }
            catch (RvException rve)
            {
                throw( new CRivException( CRivException.RV_FAILED_TO_SEND, "CRivClient.rcAddService() : " + rve.getMessage() ));
            }
        }
        else
        {
            irc = CRivException.RV_FAILED_TO_SEND;
        }
        
        return irc;
    }


    /**
     * Adds once-only timer.
     *
     * @param interval A <code>long</code> object containing the interval 
     * in milliseconds.
     *
     * @param handler A <code>RvTimerCallback</code> object containing the
     * code to execute.
     *
     * @return If succesful a <code>RvTimer</code> object is returned,
     * otherwise a <code>CRivException</code> is thrown.
     *
     */
    public RvTimer rcAddOnceOnlyTimer( long interval, RvTimerCallback handler )
    {
        RvTimer timer = null;
        if (m_Session != null && m_Session.isValid() && handler != null && interval > 0)
        {
            try
            {
                timer = m_Session.newTimer( interval, handler );
            }
            catch (RvException rve)
            {
                throw( new CRivException( CRivException.RV_INVALID_SESSION, rve.getMessage() ) );
            }
        }
        else
        {
            throw( new CRivException( CRivException.RV_FAILED_TO_SEND, "Check interval > 0 and handler is not null" ) );
        }
    
        return( timer );
    }

    /**
     * Removes a timer.
     *
     * @param timer A <code>RvTimer</code> object representing
     * an armed timer.
     *
     */
    public void rcRemoveTimer( RvTimer timer )
    {
        if (timer != null)
        {
            timer.remove();
        }
    }

    /**
     * Checks whether the data passed in by the user
     * can be sent out by the client.
     *
     * @return <code>boolean</code> indicating valid 
     * outbound type
     *
     */
    public boolean isRCValidOutboundType(Object inData)
    {
        if ( inData instanceof String      ||
             inData instanceof byte[] 				 ||
             inData instanceof Byte 	     ||
             inData instanceof Short       ||
             inData instanceof Integer     ||
             inData instanceof Long        ||
             inData instanceof Float       ||
             inData instanceof Double      ||
             inData instanceof Date 	     ||
             inData instanceof InetAddress  ||
             inData instanceof RvMsg ||
             inData instanceof RvOpaque  ||
             inData instanceof RvEncrypted  
           )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
	/*
	 *
	 *  Getter/Setters
	 *
	 */
	 
    public String getRCDomain()
    {
        return m_Domain;
    }
    
    public void setRCDomain( String pDomain )
    {
    	// Make sure we have a valid domain
    	//
    	if (pDomain == null)
    	{
	        // NULL POINTER EXCEPTION
	        //
	   		throw( new CRivException( CRivException.NULL_POINTER_REF ) );    		
    	}

    	// IF NOT THE SAME SET IT
    	//
    	if (  !pDomain.equals(m_Domain) )
    	{
    		m_Domain = pDomain;
    	}
    }

    public String getRCDomainSubj( String p_SubjStub )
    {
        // Add the domain
        //
        StringBuffer strBuf = new StringBuffer(p_SubjStub);
        strBuf.append(".");
        strBuf.append(m_Domain);
        
        return strBuf.toString();
    }

    
    public long getRCTimeOut()
    {
        return m_TimeOut;
    }
    
    public void setRCTimeOut( long p_Timeout ) 
    {
        m_TimeOut = p_Timeout;
    }
        
  /**
     * Terminates a Rendezvous session.
     *
     * @return 1 if successful, negative value on error
     *
     */
    public int rcTerminateSession()
    {
       // Declare return
       //
       int irc = 1;

       if ( m_Session == null )
       {
          // INVALID SESSION
          //
          irc = CRivException.RV_INVALID_SESSION;
          return irc;
       }
       try
       {
          m_Session.term();
       }
       catch (RvException rve)
       {
          // Could not terminate RVS
          //
          System.err.println("Error in rcTerminateSession(), could not terminate session : " + rve);
          irc = CRivException.RV_INVALID_SESSION;
       }
             
       // Throw away sender table
    	//
    	if (m_SenderTable != null)
    	{
    		m_SenderTable.clear();
    	}
    	
       // Dispose of session
       //
       m_Session = null;
    
       return irc;    	

    }

}
