package com.sysavia.riv_web.vertigo;

import java.util.Vector;

//	Description:
//		A class that provides a way to encode into and decode from ROM format
//		packets.
//		Provides functionality to encode via rrAddAttrVal() and to decode
//		via getRRNextAttrVal().
//
//		A CRivROMPer object must be created to hold the data which is to be
//		encoded and decoded.

public class CRivROMPer {

	//
	//  ROM type codes for supported data types.   getRRNextAttrVal() and
	//  rrAddAttrVal() must be modified as new types are added to the system.
	//
		public static final int RIV_ROMP_INT = 1;
		public static final int RIV_ROMP_STRING = 2;
		public static final int RIV_ROMP_ASN1 = 3;
		public static final int RIV_ROMP_FLOAT = 4;
		public static final int RIV_ROMP_LONG = 5;
		public static final int RIV_ROMP_LONGLONG = 6;
		public static final int RIV_ROMP_BYTE_ARRAY = 7;
		public static final int RIV_ROMP_UNDEFINED = 255 - 247;

	//  Complex data types.	Note: Cannot exceed 8 bits in size.
		public static final int RIV_ROMP_LIST_TYPE = 64;	// 01000000
		public static final int RIV_ROMP_OBJECT_TYPE = 128;	// 10000000


	//	Instance Variables:
	//		m_IsSentDataBigEndian: If true, indicates that the received data is Big Endian.
	//		m_Packet: The data being decomposed or created, inlined ATTR/VALUE format.
	//		m_Cursor: The index into the packet where field enumeration can next occur.
	private boolean	m_IsSentDataBigEndian;
	private byte[]		m_Packet;
	private int			m_Cursor;

	//	Description:
	//		Constructor that must be called when the CRivROMPer is first created.

	public CRivROMPer () {
		m_IsSentDataBigEndian = true;
	}
	//	Description:
	//		Constructor that must be called when the CRivROMPer is created with initial data.
	//
	//	Parameters:
	//		incomingPacket	:	The ROM data packet which will be decomposed or edited.
	//		isBigEndian	:	Only required to decompose ROM format packets.

	public CRivROMPer (byte[] incomingPacket, boolean isBigEndian) {

		m_Packet = incomingPacket;
		m_IsSentDataBigEndian = isBigEndian;
	}
	//	Description:
	//		Decomposes the ROM format packet to produce the next attribute-value
	//		data element.  This method should be repeatedly called until the packet
	//		data is exhausted at which point it will return null.
	//
	//	Usage:
	//		CRivVarBind romperObject.getRRNextAttrVal();
	//
	//	Returns:
	//		The next attribute-value pair as a CRivVarBind object, or null if no data
	//		remains unconsumed.

	public CRivVarBind getRRNextAttrVal () {

		CRivVarBind vb = null;

		//	Exit immediately if we are at the end of the array.
		if (m_Cursor >= m_Packet.length) {
			return vb;
		}

		//	Get data from packet.
		int type = rrDecodeType (m_Packet, m_Cursor);
		String fieldName = rrDecodeName (m_Packet, m_Cursor);
		int valLen = rrDecodeValueLength (m_Packet, m_Cursor);

		//	Decode based upon type.
		if (valLen < 0 || valLen > m_Packet.length - m_Cursor) {
			System.err.println ("Error in CRivROMPer.getNextAttrVal()");
			m_Cursor = m_Packet.length;
			return null;
		}

		//  Placeholder for the value part of the field-value pair that is
		//  being formed.

        CRivAtom valueAtm = null;
		int valAsInt;
		long valLong;

		switch (type) {

			case RIV_ROMP_INT :
				valueAtm = rrDecodeInt (m_Packet, m_Cursor, valLen);
				break;
    
			case RIV_ROMP_STRING :
				valueAtm = rrDecodeString (m_Packet, m_Cursor, valLen);
				break;
    
			case RIV_ROMP_ASN1 :
				valueAtm = rrDecodeASN1 (m_Packet, m_Cursor, valLen);
				break;
    
			case RIV_ROMP_FLOAT :
				valueAtm = rrDecodeFloat (m_Packet, m_Cursor, valLen);
				break;

            // Note:  RIV_ROMP_LONG values are read as 4-byte integers
            //        and widened to long.

            case RIV_ROMP_LONG :
				valAsInt = CRivTransport.getRTIntFromBytes (m_Packet, m_Cursor, m_IsSentDataBigEndian);
				valLong = (long) valAsInt;
				valueAtm = new CRivAtom (valLong);
				m_Cursor += valLen;
				break;

			case RIV_ROMP_LONGLONG :
				valueAtm = rrDecodeLong (m_Packet, m_Cursor, valLen);
				break;

			case RIV_ROMP_BYTE_ARRAY :
				valueAtm = rrDecodeByteArray (m_Packet, m_Cursor, valLen);
				break;

    		// Note:  Lists hold nested attribute-value elements whose values are collected.
			case RIV_ROMP_LIST_TYPE :

				Vector atomsList = new Vector ();
				int listEnd = m_Cursor+valLen;

				while ( m_Cursor < listEnd ) {
					vb = getRRNextAttrVal ();
					if (vb == null) {
						return null;
					}
					atomsList.addElement (vb.getRVBValue());
				}
				valueAtm = new CRivAtom (atomsList);
				break;

			// Note:  Objects hold nested attribute-value elements.
    		case RIV_ROMP_OBJECT_TYPE :

				CRivVarBindList vbList = new CRivVarBindList ();
				int objListEnd = m_Cursor + valLen;

				while ( m_Cursor < objListEnd ) {
					vb = getRRNextAttrVal ();
					if (vb == null) {
						return null;
					}
					vbList.rvblAddElement (vb);
				}
				valueAtm = new CRivAtom (vbList);

				break;

			default :

				valueAtm = new CRivAtom ("");
				m_Cursor += valLen;
				break;
		}

		CRivAtom nameAtm = new CRivAtom (fieldName);
		vb = new CRivVarBind (nameAtm, valueAtm);
		return vb;
	}

	//	Description:
	//		Adds an attribute-value element to the current ROM packet that is being built.
	//		This method is to be repeatedly called until all data required for the packet
	//		is inserted.
	//
	//	Parameters:
	//		varbind:  the attribute-value pair to be added to the current ROM packet.
    	//
	//	Usage:
	//		int romperObject.rrAddAttrVal(CRivVarBind varbind);
    	//
	//	Returns:
	//		1 on success, -220566 if the varbind or its name is null.

	public int rrAddAttrVal (CRivVarBind varbind) {
		int rc = 1;
		CRivAtom dummyName = null;
		CRivAtom atm = null;

		if (varbind == null) {
			return CRivException.NULL_POINTER_REF;
		}

		CRivAtom fieldNameAtm = varbind.getRVBName();
		if (fieldNameAtm == null) {
			return CRivException.NULL_POINTER_REF;
		}
		String fieldName = fieldNameAtm.toString ();

		CRivAtom value = varbind.getRVBValue();

		if (value != null) {
			int vallen;
			switch (value.getRAType()) {

				// integer
				case 0 :
					vallen = 4;
					// Add package field header info: type, null term name string & value string
					rrEncodeHeader (RIV_ROMP_INT, fieldName, vallen);
					//	Add working value to myPacket
					rrEncodeInt (value.getRAIntValue());
					break;

				// string
				case 2 :

					String valString = varbind.getRVBValAsString();
					vallen = valString.getBytes().length;

					// Add package field header info: type, null term name string & value string
					rrEncodeHeader (RIV_ROMP_STRING, fieldName, vallen);
					//	Add working value to myPacket
					rrEncodeString (valString);
					break;

				// float
				case 3 :
					vallen = 4;
					// Add package field header info: type, null term name string & value string
					rrEncodeHeader (RIV_ROMP_FLOAT, fieldName, vallen);
					rrEncodeFloat (value.getRAFloatValue());
					break;

				// long
				case 1 :
					vallen = 8;
					// Add package field header info: type, null term name string & value string
					rrEncodeHeader (RIV_ROMP_LONGLONG, fieldName, vallen);
					rrEncodeLong (value.getRALongValue());
					break;

				// byte array
				case 4 :

					byte[] byteArrVal = value.getRAByteArray ();
					vallen = byteArrVal.length;

					// Add package field header info: type, null term name string & value string
					rrEncodeHeader (RIV_ROMP_BYTE_ARRAY, fieldName, vallen);
					//	Add working value to myPacket
					rrEncodeByteArray (byteArrVal);
					break;
    
				// ASN.1 address
				case 5 :

					String asn1Str = varbind.getRVBValAsString();
					vallen = asn1Str.length();

					// Add package field header info: type, null term name string & value string
					rrEncodeHeader (RIV_ROMP_ASN1, fieldName, vallen);
					rrEncodeASN1 (asn1Str);
					break;

				// object (var bind list)
				case 7 :

					CRivVarBindList vbList = value.getRAObject ();
					CRivROMPer objP = new CRivROMPer ();

					for (int i=0; i<vbList.getRVBLSize(); i++) {
						CRivVarBind vb = vbList.getRVBLElementAt(i);
						objP.rrAddAttrVal (vb);
					}
					vallen = objP.getRRPacketLength ();

					// Add package field header info
					rrEncodeHeader (RIV_ROMP_OBJECT_TYPE, fieldName, vallen);
					rc = rrAppendFrom (objP);

					if (rc != 1) {
						throw new CRivException (rc, "CRivROMPer.rrAddAttrVal():  encoding List Type");
					}
					break;

				// list of atoms
				case 6 :

					Vector atmList = value.getRAVector ();
					objP = new CRivROMPer ();

					for (int i=0; i<atmList.size(); i++) {
						atm = (CRivAtom) atmList.elementAt(i);
						String dummyStr = new String ("i");
						dummyName = new CRivAtom (dummyStr);
						CRivAtom copyAtom = new CRivAtom (atm);
						CRivVarBind vb = new CRivVarBind (dummyName, copyAtom);
						objP.rrAddAttrVal (vb);
					}
					vallen = objP.getRRPacketLength ();

					// Add package field header info: type, null term name string & value string
					rrEncodeHeader (RIV_ROMP_LIST_TYPE, fieldName, vallen);
					rc = rrAppendFrom (objP);
					if (rc != 1) {
						throw new CRivException (rc, "CRivROMPer.rrAddAttrVal():  encoding List Type");
					}
			 		break;

				default :
					rrEncodeHeader (RIV_ROMP_UNDEFINED, fieldName, 0);
			}

		} else {

			//	Write no value (i.e. nulls, no value string)
			rrEncodeHeader (RIV_ROMP_UNDEFINED, fieldName, 0);
		}

		return 1;
	}
	//	Description:
	//		This method joins two ROM format packets together to appear as
	//		one packet.
	//
	//
	//	Parameters:
	//		romper:  a ROMPer object (Refer to CRivROMPer).
	//
	//	Usage:
	//		int romperObject.rrAppendFrom (CRivROMPer romper);
    	//
	//	Returns:
	//		1 on success, -220566 if romper is null.

	public int rrAppendFrom (CRivROMPer romper) {

		if (romper == null) {
			return CRivException.NULL_POINTER_REF;
		}

		int numToAppend = romper.getRRPacketLength ();
		int spaceLeft = getRRPacketLength() - m_Cursor;
		if (numToAppend > spaceLeft) {
			int numToAdd = numToAppend - spaceLeft;
			rrUpPacketSize(numToAdd);
		}
		byte[] packetToCopy = romper.getRRPacket();
		for (int i = 0; i < numToAppend; i++){
			m_Packet[m_Cursor] = packetToCopy[i];
			m_Cursor++;
		}
		return 1;
	}
	//  Description:
	//	Returns the ROM format packet.
	//
	//  Usage:
	//		byte[] romperObject.getRRPacket();
	//
	//  Returns:
	//		An array containing ROM format packet.

	public byte[] getRRPacket () {
		return m_Packet;
	}

	//
	//	Field decode/encode methods.

	protected CRivAtom rrDecodeInt (
		byte[] pkt,
		int offset,
		int valueLength) {
		int valInt = CRivTransport.getRTIntFromBytes (pkt, offset, m_IsSentDataBigEndian);
		CRivAtom valueAtm = new CRivAtom (valInt);
		m_Cursor += valueLength; 
		return valueAtm;
	}

	protected void rrEncodeInt (int val) {

		byte[] intBytes = CRivTransport.getRTBytesForInt (val, true);
		for (int i = 0; i < intBytes.length; i++) {
			m_Packet[m_Cursor] = intBytes[i];
			m_Cursor++;
		}
	}

	protected CRivAtom rrDecodeFloat (
		byte[] pkt,
		int offset,
		int valueLength) {

		float valFloat = CRivTransport.getRTFloatFromBytes (pkt, offset, m_IsSentDataBigEndian);
		CRivAtom valueAtm = new CRivAtom (valFloat);
		m_Cursor += valueLength;  
		return valueAtm;
	}

	protected void rrEncodeFloat (float val) {

		byte[] floatBytes = CRivTransport.getRTBytesForFloat (val, true);
		for (int i = 0; i < floatBytes.length; i++) {
			m_Packet[m_Cursor] = floatBytes[i];
			m_Cursor++;
		}
	}

	protected CRivAtom rrDecodeLong (
		byte[] pkt,
		int offset,
		int valueLength) {

		long valLong = CRivTransport.getRTLongFromBytes (pkt, offset, m_IsSentDataBigEndian);
		CRivAtom valueAtm =  new CRivAtom (valLong);
		m_Cursor += valueLength;
		return valueAtm;
	}

	protected void rrEncodeLong (long val) {

		byte[] longBytes = CRivTransport.getRTBytesForLong (val, true);
		for (int i = 0; i < longBytes.length; i++) {
			m_Packet[m_Cursor] = longBytes[i];
			m_Cursor++;
		}
	}

	protected CRivAtom rrDecodeString (
		byte[] pkt,
		int offset,
		int valueLength) {

		String valStr = new String (pkt, offset, valueLength);
		CRivAtom valueAtm = new CRivAtom (valStr);
		m_Cursor += valueLength;
		return valueAtm;
	}

	protected void rrEncodeString (String str) {

		byte[] strBytes = str.getBytes ();
		for (int i = 0; i < strBytes.length; i++) {
			m_Packet[m_Cursor] = strBytes[i];
			m_Cursor++;
		}
	}

	protected CRivAtom rrDecodeASN1 (
		byte[] pkt,
		int offset,
		int valueLength) {

		String valStr = new String (pkt, offset, valueLength);
		CRivASN1Address addr = new CRivASN1Address (valStr); 
		CRivAtom valueAtm = new CRivAtom (addr);
		m_Cursor += valueLength;
		return valueAtm;
	}

	protected void rrEncodeASN1 (String asn1Str) {

		byte[] strBytes = asn1Str.getBytes ();
		for (int i = 0; i < strBytes.length; i++) {
			m_Packet[m_Cursor] = strBytes[i];
			m_Cursor++;
		}
	}

	protected CRivAtom rrDecodeByteArray (
		byte[] pkt,
		int offset,
		int valueLength) {

		byte[] copyArr = new byte[valueLength];
		for (int i=0; i<copyArr.length; i++) {
			copyArr[i] = pkt [offset+i];
		}
		CRivAtom valueAtm = new CRivAtom (copyArr);
		m_Cursor += valueLength;
		return valueAtm;
	}

	protected void rrEncodeByteArray (byte[] byteArr) {

		for (int i = 0; i < byteArr.length; i++) {
			m_Packet[m_Cursor] = byteArr[i];
			m_Cursor++;
		}
	}

	//	Description:
	//		Extract the type information for the field.
	//
	//	Parameters:
	//		pkt		:	The packet containing the field type and value to be decomposed.
	//		offset	:	The index into the array where the type (and value for later use) is.
	//
	//	Returns:
	//		The type of the field as defined via the CRivROMPer enumeration.

	protected int rrDecodeType (
		byte[] pkt,
		int offset) {

		// Get type at index position pointed to by offset.
		byte typeByte = pkt [offset];

		//  Determine the int value of the byte.  If the most significant bit of
		//  the byte is set, it will decode as being a negative number, so we must
		//  remove the sign and end up with a positive int.

		int type = new Byte (typeByte).intValue ();
		if (type < 0) {
			type += 256;
		}

		//	Advance to next byte.
		m_Cursor++;

		//	Return the value.
		return type;
	}

	//	Description:
	//		Performs a string data extraction from the data packet from the current position
	//		and up to the next null encountered.
	//
	//	Parameters:
	//		pkt:  the packet containing the name to be extracted from the data packet.
	//		offset:	the position of the data to be extracted.

	protected String rrDecodeName (
		byte[] pkt,
		int offset) {

		StringBuffer strBuf = new StringBuffer (40);

		int i = 0;
		int max = pkt.length - 1;
		byte [] value = new byte [max];
		int indexOfNextNull = -1;

		//	Find first null terminated byte[] from offset index.
		System.arraycopy (pkt, offset, value, 0, max-offset);	
		while ((value [i] != (byte) 0) && i < max) {
			i++;
		}

		//	Index of other side of string. (Index of next null '\0')
		if (value[i] == (byte) 0) {
			indexOfNextNull = i;
		}

		//	Get string excluding null terminator.
		strBuf.setLength (0);
		for (i = 0; i < indexOfNextNull; i++) {
			strBuf.append ((char) m_Packet [m_Cursor + i]);
		}

		//	Advanced beyond size of string + null terminator.
		m_Cursor += strBuf.length() + 1;
		return strBuf.toString();
	}

	//	Description:
	//		Decompose the ROM format packet to produce an integer value.
	//
	//	Parameters:
	//		pkt		: 	The packet containing the subpacket that is decoded.
	//		offset	:	The offset at where to start extracting from.
	//
	//	Usage:
	//		int romperObject.rrDecodeValueLength(byte[] pkt, int offset);
	//
	//	Returns:
	//		The integer stored in the byte array.

	protected int rrDecodeValueLength (
		byte[] pkt,
		int offset) {

		// Take the next 4 bytes and convert to an int.
		int valLen = CRivTransport.getRTIntFromBytes (pkt, offset, m_IsSentDataBigEndian);

		// Advance the cursor to next field.
		m_Cursor += 4;
		return valLen;
	}

	//	Description:
	//		Creates the attribute type, name, and length name field.
	//
	//	Parameters:
	//		type		:  the attribute type.
	//		fieldName	:  the attribute name.
	//		valLen		:  the attribute value length.

	protected void rrEncodeHeader (
		int type,
		String fieldName,
		int valLen) {

		// Name field must be terminated with a null, 
		// so append null char and create byte buffer.
		StringBuffer nameBuff = new StringBuffer (fieldName);
		nameBuff.append ('\0');
		String terminatedName = nameBuff.toString ();
		byte[] nameBytes = terminatedName.getBytes ();

		// Hold number (or the expected number) of bytes in the array.
		// Header = <type> + <terminating name string> + <length>

		int headerLength = 1 + nameBytes.length + 4 + valLen;

		// Lengthen packet to accommodate the data required for the name and value.
		rrUpPacketSize (headerLength);

		//	Set the type in the desired format.
		byte typeByte = new Integer (type).byteValue();
		m_Packet[m_Cursor] = typeByte;
		m_Cursor++;

		// Set the name in the desired format
		for (int i = 0; i < nameBytes.length; i++) {
			m_Packet[m_Cursor] = nameBytes[i];
			m_Cursor++;
		}

		// Set the length of the value.
		byte[] valLenBytes = CRivTransport.getRTBytesForInt (valLen, true);
		for (int i = 0; i < valLenBytes.length; i++) {
			m_Packet[m_Cursor] = valLenBytes[i];
			m_Cursor++;
		}
	}

	//	Description:
	//		Updates the ROMPacket to hold increase (the parameter) more bytes.
	//		The new packet maintains the data that is already encoded
	//		within it.
	//
	//	Parameters:
	//		increase  :  the number of additional bytes to accommodate.

	public void rrUpPacketSize (int increase) {

		// If myPacket contains data then copy that data to a larger array.
		// If it does not, create one.
		if (m_Packet != null) {
			byte[] newPacket;
			newPacket = new byte[m_Packet.length + increase]; 
			for (int i = 0;	i < m_Packet.length; i++) {
				newPacket[i] = m_Packet[i];
			}
			m_Packet = newPacket;
		} else {
			m_Packet = new byte[increase];
		}
	}

	//	Description:
	//		Returns the length of the current packet being built.
	//
	//	Returns:
	//		The number of bytes in the existing packet as an int.
	public int getRRPacketLength() {
		if (m_Packet != null) {
			return m_Packet.length;
		} else {
			return 0;
		}
	}
};
