package com.sysavia.riv_web.vertigo;

import COM.TIBCO.rv.RvDataCallback;
import COM.TIBCO.rv.RvListener;
import COM.TIBCO.rv.RvMsg;
import COM.TIBCO.rv.RvSender;
import COM.TIBCO.rv.RvTimeOutCallback;

import java.util.Vector;

/**
 * This class acts as the inbound data handler for a Rendezvous listener.  All inbound
 * data from a server interface is sent to this class, which decodes the data into
 * CRivRecords and passes them to the specified listener.
 */

//**********************************************************
public class CRivRvDataHandler implements RvDataCallback, RvTimeOutCallback, Runnable
{

	/*******************************************************************************/
	private RvListener m_RvListener;

	private volatile int m_Status = RRDH_UNKNOWN;
	private volatile Thread m_ProcessorThread;
	private Vector m_RvMsgQueue;
	private CRivTransport m_TransportLayer;
	private IRivRecordListener m_RecordListener;
	private Vector m_Pkts;
	private CRivAtom[] m_EventData;
	private CRivRecord[] m_RivRecords;
	
	/*******************************************************************************/
	/**
	 * Status code value if the operation has received data
	 */
	public static final int RRDH_DATA_RECEIVED = 0;
	
	/*******************************************************************************/
	/**
	 * Status code value if the operation encounters a timeout
	 */
	public static final int RRDH_TIMED_OUT = 1;
	
	/*******************************************************************************/
	/**
	 * Status code value if the operation is in an unknown state
	 */
	public static final int RRDH_UNKNOWN = 2;

	/*******************************************************************************/
	/**
	 * Create an instance of the data handler
	 * 
	 * @param rcl  The RivRecordListener that will receive notifications of
	 *             arrivals of records of data.
	 */
	public CRivRvDataHandler(IRivRecordListener rcl) { 
		m_RecordListener = rcl;
		m_RvMsgQueue = new Vector();
	}
	/*******************************************************************************/
	/**
	 * A Messages has been received from a Rendezvous publisher.  This is the method
	 * called by the Rendezvous layer-- not to be called by the user of this API.
	 * The update data is decoded in a separate Thread to cut down on wait time.
	 *
	 * @param subject  The subject of the received message	 
	 * @param replyTo  The sender of the received message	 
	 * @param data     The received message data
	 * @param invoker  The listener that accepted the message
	 */
	public void onData(String subject, RvSender replyTo, Object data, RvListener invoker) {
		m_RvListener = invoker;
		if (m_TransportLayer == null) {
			m_TransportLayer = new CRivTransport(true); // Big Endian
		}
		m_RvMsgQueue.addElement(data);

	}
	/***************************************************************************
	 * Callback called when the listener has timed out because the specified
	 * period of time has passed since the last message received on this
	 * message stream. This is the method
	 * called by the Rendezvous layer-- not to be called by the user of this API.
	 * 
	 * @param	invoker	The RVListener that timed out.
	 */
	public void onTimeOut(RvListener invoker) {
		m_Status = RRDH_TIMED_OUT;
		invoker.remove();
		m_RecordListener.rrlTimeOutReceived();
	}

	/**
	 * Starts the method that continually loops and calls the logic method,
	 * which looks for new data to come in.
	 */
	public void rrdhStartThread () {
		setRRDHStatus(RRDH_UNKNOWN);
		m_ProcessorThread = new Thread(this);
		m_ProcessorThread.start();
	}
	/**
	 * Stops the processing loop started by rrdhStartThread().
	 */
	public void rrdhStopThread () {
		m_ProcessorThread = null;
	}
/**
 * Polls the message queue and hands complete transactions to the listener
 * until the processor thread is stopped.
 */
public void run() {
	Thread thisThread = Thread.currentThread();
	while (m_ProcessorThread == thisThread) {
		try {
			getRRDHProcessorThread();
			Thread.sleep(500);
		} catch (InterruptedException e) {
			System.err.println("Thread interrupted in CRivRvDataHandler.run()");
		}
		int numMsgs = m_RvMsgQueue.size();
		if (numMsgs > 0) {
			// Loop through all queued messages and hand every RvMsg
			// to the transport layer.
			for (int i = 0; i < numMsgs; i++) {
				Object msg = m_RvMsgQueue.remove(0);
				if (msg instanceof RvMsg) {
					try {
						m_TransportLayer.rtAddMessage((RvMsg)msg);
					} catch (CRivException  err) {
						System.err.println("CRivRvDataHandler.run() : inbound data cannot be processed and will be discarded.");
					}
				} else if (msg != null) {
					System.err.println("CRivRvDataHandler.run() : inbound data cannot be processed and will be discarded.");
				}
			}
			
			// Now that all of the messages in this Vector have been added to the 
			// transport layer processor, check to see if the transaction is done.
			if (m_TransportLayer.isRTDone()) {
				// Pass the data on to the listener.
				rrdhProcessData();
				setRRDHStatus(RRDH_DATA_RECEIVED);
			}
		}
	}
}
/**
 * Blocks until the status is no longer unknown.
 */
public void rrdhWait() {
	while (getRRDHStatus() == RRDH_UNKNOWN) {			
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}
}
	/*******************************************************************************/
	/**
	 * Take the updates received and process them.  Decode into CRivRecords and
	 * pass off to the RivRecordListener.
	 */
	public void rrdhProcessData() {
		// Take the updates received and process them.
		m_Pkts = m_TransportLayer.getRTDecodes();
		m_EventData = new CRivAtom[m_Pkts.size()]; 
		for (int i=0; i<m_Pkts.size(); i++)  {
			m_EventData[i] = (CRivAtom) m_Pkts.elementAt(i);
		}
		// Decode the received updates into CRivRecord objects

		m_RivRecords = rrdhConvertAtoms(m_EventData); 

		// Send the new data to the update record listener		
		if (m_RecordListener != null)  {
			m_RecordListener.rrlRivRecordsReceived(m_RivRecords);
		}				
		m_TransportLayer.rtPurge();
	}
	/*******************************************************************************/
	/**
	 * Take the updates received and decode into CRivRecords.  Called from the
	 * CRivRvDataHandler when data is received.
	 *
	 * @param byteArrayAtoms         CRivAtom[] Each element in the array is a byte array 
	 *                       CRivAtom 
	 *
	 * @return CRivRecord[]  An array of CRivRecords decoded from the input byte 
	 *                       arrays.
	 */
	public CRivRecord[] rrdhConvertAtoms (CRivAtom[] byteArrayAtoms) {
		if (byteArrayAtoms==null) return null;

		CRivRecord[] rivRecs = new CRivRecord[byteArrayAtoms.length];

		// Iterate through the bytes[], decoding each ROMPacket
		for (int i=0; i<byteArrayAtoms.length; i++) {
			CRivAtom atm = byteArrayAtoms[i];
			byte[] pktBytes = atm.getRAByteArray();
			CRivRecord record = new CRivRecord();
			int rc = record.rrDecode(pktBytes);
			if (rc == 1)
			{
				rivRecs[i] = record;
			}	
			else
			{
				CRivException err = new CRivException(rc,"CRivRvDataHandler.rrdhConvertAtoms()");
				err.rePrintErrorMessage(false);
			}
		}
		return rivRecs;
	}
	
	
	/**
	 * Returns the thread processing inbound messages.
	 */

	protected Thread getRRDHProcessorThread() { 
		return m_ProcessorThread;
	}

	/**
	 * Remove this listener from the Rendezvous daemon.
	 */

	public void rrdhCancelListener() { 
		if (m_RvListener != null) {
			m_RvListener.remove();
		}
	}
	
	/**
	 * Returns status.
	 */

	public int getRRDHStatus() { 
		return m_Status;
	}	
	public void setRRDHStatus(int status) { 
		m_Status = status;
	}	
}
