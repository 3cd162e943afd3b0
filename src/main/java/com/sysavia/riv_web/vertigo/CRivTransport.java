package com.sysavia.riv_web.vertigo;

import COM.TIBCO.rv.RvDatum;
import COM.TIBCO.rv.RvMsg;
import COM.TIBCO.rv.RvOpaque;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * This class handles transport-level function, including tagging, fragments, and
 * transport-level error codes. Servers send one of a variety of error codes and
 * this class prints Rivertown statements for the various errors.
 * 
 * Packets that are received from a server are added to this object's receiver 
 * stack.
 *
 *****************************************************************************
 */

public class CRivTransport {
	private boolean m_IsSentDataBigEndian;
	private long m_Sequence;
	private long m_LastSequence;
	private int m_ErrorCode;
	private Vector m_NetRecords;
	private Vector m_ROMPRecords;

	/**
	 * Length of header of data from server to client in bytes
	 */
	public static final int SENT_PACKET_HEADER_LENGTH =  28;
	
	
	// Transport layer error codes.
	
	/**
	 * No error
	 */
	public static final int RT_NO_ERROR =  0;
		
	/**
	 * Permission denied
	 */
	public static final int RT_PERM_DENIED =  1;
	
	/**
	 * Database does not exist
	 */
	public static final int RT_DB_NOT_THERE =  2;
	
	/**
	 * Table does not exist
	 */
	public static final int RT_TBL_NOT_THERE =  3;
	
	/**
	 * A specified column does not exist
	 */
	public static final int RT_CLM_NOT_THERE =  4;
	
	/**
	 * An assignment between incorrect types is not allowed
	 */
	public static final int RT_INCORRECT_TYPE =  5;
	
	/**
	 * Attempt to insert an incomplete row
	 */
	public static final int RT_INCOMPLETE_ROW =  6;
	
	/**
	 * Query has zero matches
	 */
	public static final int RT_SEARCH_FAILED =  7;
		
	/**
	 * Instantiate a CRivTransport object that sends and expects to receive data in 
	 * Big Endian (network byte order).
	 */
	public CRivTransport() {
		this(true);
	}
	/**
	 * Instantiate a CRivTransport object
	 */
	public CRivTransport(boolean isBigEndian) {
		m_IsSentDataBigEndian = isBigEndian;
		m_NetRecords = new Vector();
		m_ROMPRecords = new Vector();
	 }
	


	/***************************************************************************
	 * Tests to see that all  complement of a (possibly-fragmented) 
	 * transmission have been received.  
	 *
	 * @return boolean  true if all packets sent from a function to the Tibco 
	 *     server have been received and correctly added to this class.
	 */
	
	public boolean isRTDone() {
		if (m_Sequence == m_LastSequence) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add a message from a Rendezvous Listener to the Receiver Stack.  The data
	 * that is expected in a message is that of an OpaqueAtom.
	 *
	 * @param	RvMsg msg 	The complement of a message that has been received 
	 *                                from the Rendezvous Daemon
	 */
	public void rtAddMessage(RvMsg msg) throws CRivException {
		Enumeration enumeration = msg.elements();
		while (enumeration.hasMoreElements()) {
			RvDatum d = (RvDatum) enumeration.nextElement();
			byte[] datumContents = null;
			CRivAtom atom = null;
			if (d.data instanceof RvOpaque) {
				RvOpaque opaqueData = (RvOpaque)d.data;
				datumContents = opaqueData.contents;
				atom = new CRivAtom(datumContents);
				try {
					rtDecodePktHeader(datumContents);
					m_NetRecords.addElement(atom);
				} catch (CRivException err) {
					throw err;
				}
			} else {
				throw new CRivException(CRivException.TYPE_MISMATCH, "Data inside packet of type " + d.data.getClass().getName());
			}
		}
	}
	/*****************************************************************************
	 * Decodes a packet header from the server
	 * 
	 * Sent packet header layout used here (bytes, MSB order):
	 *	(0,7)   sequence number (long)
	 *	(8,15)  last sequence number (long)
	 *	(20,23) error code (int)
	 * The header is SENT_PACKET_HEADER_LENGTH bytes long.
	 *
	 * @param	byte[] packet The packet sent by the server.
	 */

	public void rtDecodePktHeader(byte[] packet) {
		if (packet.length < SENT_PACKET_HEADER_LENGTH) {
			throw new CRivException(CRivException.RV_INVALID_INBOUND_DATA,"Header not of sufficient length");
		}
		
		m_Sequence = getRTLongFromBytes(packet, 0, m_IsSentDataBigEndian);	// Sequence No. is eight 8-bit bytes in length
		m_LastSequence = getRTLongFromBytes(packet, 8, m_IsSentDataBigEndian); // Last sequence is eight more 8-bit bytes
	}
	
	/**
	 * purge
	 * Release all resources held by the mini-Stack.
	 */
	public void rtPurge() {
		m_Sequence = 0;
		m_LastSequence = 0;
		m_ErrorCode = RT_NO_ERROR;
		m_NetRecords.removeAllElements();
		m_ROMPRecords.removeAllElements();
	}
	
	/**
	 * getDecodes
	 * Runs through the stack and creates a Vector of the ROMP packets within the
	 * all inbound packets received.
	 */
	public synchronized Vector getRTDecodes() {
		CRivAtom atom;
		Vector decodedResults = new Vector();
		for (int i=0 ; i<m_NetRecords.size(); i++) {
			atom = (CRivAtom)m_NetRecords.elementAt(i);
			byte[] pkt = atom.getRAByteArray();
			
			// Remove the header info from the packet so the string going to ROMP will be clean
			byte[] copyPkt = new byte[pkt.length - SENT_PACKET_HEADER_LENGTH];   
			for (int j=0;j<copyPkt.length;j++) {
				copyPkt[j] = pkt[j+ SENT_PACKET_HEADER_LENGTH];
			}
			if (copyPkt.length > 0) {
				CRivAtom romp = new CRivAtom (copyPkt);
				decodedResults.addElement(romp);
			}
			m_ErrorCode = getRTIntFromBytes(pkt,20, m_IsSentDataBigEndian);
		}
		return decodedResults;
	}
	
	/****************************************************************************
	 * Returns the error code that exists in the RTransport layer.
	 * 
	 * @return int  m_ErrorCode
	 *	RTERROR code --4 byte int--  Value is as follows:
	 *	   0     -- RT_NO_ERROR        - all is okay
	 *	   1     -- RT_PERM_DENIED     - permission denied: user does not have access
	 *	   2     -- RT_DB_NOT_THERE    - database does not exist
	 *	   3     -- RT_TBL_NOT_THERE   - table does not exist
	 *	   4     -- RT_CLM_NOT_THERE   - an item in the list of columns does not exist
	 *	   5     -- RT_INCORRECT_TYPE  - the assignee column and assignment is of incorrect type
	 *	   6     -- RT_INCOMPLETE_ROW  - the insert is missing an assignment
	 *	   7     -- RT_SEARCH_FAILED   - the query produced no results	
	 */
	
	public int getRTError() {
		return m_ErrorCode;
	}
	
	/****************************************************************************
	 * Sets the error code that exists in the RTransport layer.
	 * 
	 * @param	int	error	The error code
	 */
	public void setRTError(int error) {
		m_ErrorCode = error;
	}
	
	/****************************************************************************
	 * Prints the appropriate error code message given the error code
	 * 
	 * @param	String  userText	a description to be printed along with the default message
	 */
	public void rtPrintError(String userText) {
		switch (m_ErrorCode) {

			case RT_NO_ERROR	:
				System.err.println("( "+userText+" Transaction complete )");
				break;
			
			case RT_PERM_DENIED	:
				System.err.println("( "+userText+" Permission denied )");
				break;
				
			case RT_DB_NOT_THERE	:
				System.err.println("( "+userText+" Database does not exist )");
				break;

			case RT_TBL_NOT_THERE	:
				System.err.println("( "+userText+" Table does not exist )");
				break;

			case RT_CLM_NOT_THERE	:
				System.err.println("( "+userText+" A specified column does not exist )");
				break;

			case RT_INCORRECT_TYPE	:
				System.err.println("( "+userText+" An assignment between incorrect types is not allowed )");
				break;

			case RT_INCOMPLETE_ROW	:
				System.err.println("( "+userText+" Attempt to insert an incomplete row )");
				break;

			case RT_SEARCH_FAILED	:
				System.err.println("( "+userText+" Query has zero matches )");
				break;

			default	:
				break;
		}
	}
		
	/***************************************************************************
	 * getLongFromBytes
	 * Utility function to retrieve the long from an array of bytes.  The bytes 
	 * may be passed in big-endian or little-endian format.
	 * 
	 * @param	byte[] bytes	A group of 8-bit bytes
	 * @param	int offset	The offset within this array from which to retrieve.
	 * @param bigEndian	True if these bytes are in big-endian, otherwise little-endian
	 * @return	long	A long from the given bytes.
	 */
	public static long getRTLongFromBytes(byte[] bytes, int offset, boolean bigEndian) {
		long retVal = Long.MIN_VALUE;		
		byte[] longArr = new byte[8];
		// Extract the bytes representing the long in this byte[]
		for (int i = 0;i < longArr.length; i++) {
			longArr[i]= bytes[offset+i];
		}
		// Reverse little-endian bytes so the DataInputStream reads them
		// in its big-endian order.
		if (bigEndian == false) {
			longArr = rtSwapByteArray(longArr);
		}
		try {
			retVal = rtReadLong(longArr);
		} catch (IOException e) {
			System.err.println("Error in CRivTransport().getRTLongFromBytes() rtReadLong()");
		}
		return retVal;
	}
	
	/***************************************************************************
	 * getIntFromBytes
	 * Utility function to retrieve the int from an array of bytes.  The bytes 
	 * may be passed in big-endian or little-endian format.
	 * 
	 * @param	byte[] bytes	A group of 8-bit bytes
	 * @param	int offset	The offset within this array from which to retrieve.
	 * @param bigEndian	True if these bytes are in big-endian, otherwise little-endian
	 * @return	int	An int from the given bytes.
	 */
	public static int getRTIntFromBytes(byte[] bytes, int offset, boolean bigEndian) {
		int retVal = Integer.MIN_VALUE;		
		byte[] intArr = new byte[4];
		// Extract the bytes representing the int in this byte[]
		for (int i = 0;i < intArr.length; i++) {
			intArr[i]= bytes[offset+i];
		}
		if (bigEndian == false) {
			intArr = rtSwapByteArray(intArr);
		}
		try {
			retVal = rtReadInt(intArr);
		} catch (IOException e) {
			System.err.println("Error in CRivTransport().getRTIntFromBytes() rtReadInt()");
		}
		return retVal;	
	}

	/*****************************************************************************
	 * Utility function to return the given int as four bytes from a byte stream. 
	 * If bigEndian is not true, then the bytes returned from this function are
	 * reversed to little-endian format.
	 * 
	 * @param int intVal	The int to be returned as bytes.
	 * @param bigEndian	boolean	True if the byte values are needed in big-endian, otherwise little-endian.
	 * @return	byte[]	The four bytes that represent the given int value.
	 */
	public static byte[] getRTBytesForInt(int intVal, boolean bigEndian) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(4);
		DataOutputStream dataStream = new DataOutputStream(outStream);
		try {
			// Write this int out in big-endian format to the stream.
			dataStream.writeInt(intVal);
		} catch (IOException ioe) {
			System.err.println("Error in CRivTransport().getRTBytesForInt()");	
		}
		byte[] intAsBytes = outStream.toByteArray();
		// if we want the return bytes in little-endian format, then do so now.
		if (bigEndian == false) {
			intAsBytes = rtSwapByteArray(intAsBytes);
		}
		return intAsBytes;
	}
	
	/*****************************************************************************
	 * Utility function to retrieve the float from an array of bytes.  The bytes
	 * may be passed in big-endian or little-endian format.
	 * 
	 * @param byte[] bytes	A group of 8-bit bytes
	 * @param int offset	The offset within this array from which to retrieve.
	 * @param bigEndian	True if these bytes are in big-endian, otherwise little-endian
	 * @return	float	A float from the given bytes.
	 */
	public static float getRTFloatFromBytes(byte[] bytes, int offset, boolean bigEndian) {
		float retVal = Float.MIN_VALUE;		
		byte[] floatArr = new byte[4];
		// Extract the bytes representing the float in this byte[]
		for (int i = 0;i < floatArr.length; i++) {
			floatArr[i]= bytes[offset+i];
		}
		// Reverse little-endian bytes so the DataInputStream reads them
		// in its big-endian order.
		if (bigEndian == false) {
			floatArr = rtSwapByteArray(floatArr);
		}
		try {
			retVal = rtReadFloat(floatArr);
		} catch (IOException e) {
			System.err.println("Error in CRivTransport().getRTFloatFromBytes() rtReadFloat()");
		}
		return retVal;
	}
	
	/*****************************************************************************
	 * Utility function to return the given float as four bytes from a byte stream. 
	 * If bigEndian is not true, then the bytes returned from this function are
	 * reversed to little-endian format.
	 * 
	 * @param float floatVal	The float to be returned as bytes.
	 * @param bigEndian	boolean	True if the byte values are needed in big-endian, otherwise little-endian.
	 * @return	byte[]	The four bytes that represent the given float value.
	 */
	public static byte[] getRTBytesForFloat(float floatVal, boolean bigEndian) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(4);
		DataOutputStream dataStream = new DataOutputStream(outStream);
		try {
			// Write this float out in big-endian format to the stream.
			dataStream.writeFloat(floatVal);
		} catch (IOException ioe) {
			System.err.println("Error in CRivTransport().getRTBytesForFloat()");	
		}
		byte[] floatAsBytes = outStream.toByteArray();
		// if we want the return bytes in little-endian format, then do so now.
		if (bigEndian == false) {
			floatAsBytes = rtSwapByteArray(floatAsBytes);
		}
		return floatAsBytes;
	}
	
	/*****************************************************************************
	 * Utility function to return the given long as eight bytes from a byte stream. 
	 * If bigEndian is not true, then the bytes returned from this function are
	 * reversed to little-endian format.
	 * 
	 * @param long longVal	The long to be returned as bytes.
	 * @param bigEndian	boolean	True if the byte values are needed in big-endian, otherwise little-endian.
	 * @return	byte[]	The eight bytes that represent the given long value.
	 */
	public static byte[] getRTBytesForLong(long longVal, boolean bigEndian) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(8);
		DataOutputStream dataStream = new DataOutputStream(outStream);
		try {
			// Write this long out in big-endian format to the stream.
			dataStream.writeLong(longVal);
		} catch (IOException ioe) {
			System.err.println("Error in CRivTransport().getRTBytesForLong()");	
		}
		byte[] longAsBytes = outStream.toByteArray();
		// if we want the return bytes in little-endian format, then do so now.
		if (bigEndian == false) {
			longAsBytes = rtSwapByteArray(longAsBytes);
		}
		return longAsBytes;
	}
		
	/*****************************************************************************
	 * Return a long from a byte[] representing a big-endian long.  Relies upon
	 * the DataInputStream class to do the actual reading of the byte[].
	 * @param byte[] bytes	A byte[] whose first 8 bytes are read; anything over eight bytes is ignored.
	 * @return long  A long value extracted from the input byte[]
	 * @exception IOException if there is an error reading the long from the byte array.
	 */
	public static long rtReadLong(byte[] bytes) throws IOException {
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(bytes, 0, 8);
		DataInputStream dataStream = new DataInputStream(byteInStream);
		return dataStream.readLong();
	}
	
	
	/*****************************************************************************
	 * Return a int from a byte[] representing a big-endian int.  Relies upon
	 * the DataInputStream class to do the actual reading of the byte[].
	 * @param byte[] bytes	A byte[] whose first 4 bytes are read; anything over four bytes is ignored.
	 * @return int  A int value extracted from the input byte[]
	 * @exception IOException if there is an error reading the int from the byte array.
	 */
	public static int rtReadInt(byte[] bytes) throws IOException {
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(bytes, 0, 4);
		DataInputStream dataStream = new DataInputStream(byteInStream);
		return dataStream.readInt();
	}

	/*****************************************************************************
	 * Return a float from a byte[] representing a big-endian float.  Relies upon
	 * the DataInputStream class to do the actual reading of the byte[].
	 * @param byte[] bytes	A byte[] whose first 4 bytes are read; anything over four bytes is ignored.
	 * @return float  A float value extracted from the input byte[]
	 * @exception IOException if there is an error reading the float from the byte array.
	 */
	public static float rtReadFloat(byte[] bytes) throws IOException {
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(bytes, 0, 4);
		DataInputStream dataStream = new DataInputStream(byteInStream);
		return dataStream.readFloat();
	}
	
	/****************************************************************************
	 * Utility function to return the reversed byte order representation of a byte[]
	 * 
	 * @param byte[] byteArray	The byte[] to be reversed.
	 * @return byte[]  The reversed representation of the given byte[]
	 */
	public static byte[] rtSwapByteArray(byte[] byteArray) {
		int len = byteArray.length;
		byte[] swapArray = new byte[len];
		for (int i = 0; i < len; i++) {
			swapArray[(len-1) - i] = byteArray[i];
		}
		return swapArray;
	}
}
