package com.sysavia.riv_web.vertigo;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class is the basic internal representation of a Rivertown Record.
 */
public class CRivRecord implements Serializable {

	private CRivVarBindList m_Values = new CRivVarBindList();
	private CRivVarBindList m_SubValues;
	
	private byte[] m_RompPacket;
	
	// this flag is set whenever anything in this record has been changed.
	private boolean m_Changed;
	
	/***************************************************************************
	 * CONSTRUCTORS
	 **************************************************************************/

	/**
	 * Constructs an empty Record.
	 */
	public CRivRecord() {
	}
	
	/**
	 * Constructs a Record with values from the given Varbind List.
	 *
	 * @param	vbList	A list of Varbinds containing the values.
	 */
	public CRivRecord(CRivVarBindList vbList) {
		this();
		int rc = rrInitFromVarList(vbList);
		if (rc != 1) {
			CRivException err = new CRivException(rc,"CRivRecord(CRivVarBindList vbList)");
			err.rePrintErrorMessage(false);
		}
	}
	
	/**
	 * Copy constructor for CRivRecord.
	 */
	public CRivRecord(CRivRecord recToCopy) {
		this();
		Enumeration rrElements = recToCopy.getRRElements();
		while (rrElements.hasMoreElements()) {
			CRivVarBind vbToCopy = (CRivVarBind)rrElements.nextElement();
			CRivVarBind copyVb = new CRivVarBind(vbToCopy);
			int rc = rrAddValue(copyVb);
			if (rc != 1) {
				CRivException err = new CRivException(rc,"CRivRecord(CRivRecord recToCopy))");
				err.rePrintErrorMessage(false);
			}
		}
	}

	/****************************************************************************
	 * PUBLIC INTERFACE
	 ****************************************************************************/

	/**
	 * Intializes this record with the values from a varbind list.
	 * 
	 * @param vbList VarbindList
	 * @return int 1 on success, or -220560 if an attribute was a duplicate
	 */
	public int rrInitFromVarList(CRivVarBindList vbList) {
		int rc = 1;
		// loop through each varbind in the supplied list
		for(int i = 0; i < vbList.getRVBLSize(); i++)
		{
			// retrieve the varbind's name and value
			CRivVarBind vb = vbList.getRVBLElementAt(i);
            
            // attempt to add it to the record.
            int addedOK = rrAddValue(vb);
            
            // if the add failed for any reason, return the last failing
            // return code, which will be the duplicate attribute code
            if (addedOK != 1)
            {
                rc = addedOK;
            }
		}
        return rc;
	}

	public CRivAtom getRRValueOf(String name) {
		return m_Values.getRVBLValue(name);
	}

	public CRivAtom getRRValueOf(CRivAtom nameAtom) {
		return m_Values.getRVBLValue(nameAtom);
	}
    
    /**
     * Retrieves a value by name and returns the name/value pair as a CRivVarBind.
     * 
     * @param	name The name of the atom to return.
     * 
     * @return CRivVarBind	The name/value pair of the found attribute, or null if no attribute matched the name.
     */
    public CRivVarBind getRRValuePairOf(String name) {
        return m_Values.getRVBLVarBind(name);
    }
    
	/**
     * Retrieves a value by name and returns the name/value pair as a CRivVarBind.
     * 
     * @param	nameAtom 	The name of the attribute to return
     * 
     * @return CRivVarBind		The name/value CRivVarBind pair found for the given attribute.
     */
    public CRivVarBind getRRValuePairOf(CRivAtom nameAtom) {
        return m_Values.getRVBLVarBind(nameAtom);
    }
    
    /**
     * Gets the enumerator for the fields in the record.
     * 
     * @return	Enumerator of CRivVarBind for the fields in this record.
     */
    public Enumeration getRRElements() {
        return m_Values.getRVBLElements();
    }

    /**
     * Gets the number of fields in this record.
     * 
     * @return	The number of fields in this record.
     */
    public int getRRSize() {
        return m_Values.getRVBLSize();
    }
    
    /**
     * Set the value of the attribute identified by name to be the
     * given CRivAtom value.
     *
	 * @param	name   The name of the attribute to set
     * @param	value  The value Atom for the attribute
     * 
     * @return	The resulting CRivVarBind, or null if nothing was set.
     */
    public CRivVarBind setRRValueOf(String name, CRivAtom value) {
		CRivVarBind newVb = m_Values.setRVBLValueOf(new CRivAtom(name),value);
		if(newVb != null) {
			m_Changed = true;
		}
		
		return newVb;
    }

    /**
     * Set the value of the attribute identified by CRivAtom name to be the
     * given CRivAtom value.
     *
	 * @param	name   The name of the attribute to set
     * @param	value  The value Atom for the attribute
     * 
     * @return	The resulting CRivVarBind, or null if nothing was set.
     */
    public CRivVarBind setRRValueOf(CRivAtom name, CRivAtom value) {
		CRivVarBind newVb = m_Values.setRVBLValueOf(name,value);
		if(newVb != null) {
			m_Changed = true;
		}
		
		return newVb;
    }

    /**
     * Add the attribute named record to the record.
     * 
     * @param	nm		The attribute name to which to assign the value
     * @param	val		The Value Atom of the attribute to add.
     * 
     * @return	int		1 on success, or -220560 if the attribute is a duplicate
     */
    public int rrAddValue(CRivAtom nm, CRivAtom val) {    
    	CRivVarBind newVb = new CRivVarBind(nm,val);
    	return rrAddValue(newVb);
    }

    /**
     * Add the given attribute to the record.
     * 
     * @param	vb		The attribute name and value to add.
     * 
     * @return	int		1 on success, or -220560 if the attribute is a duplicate
     */
    public int rrAddValue(CRivVarBind vb) {    
    	int index = m_Values.getRVBLIndexOf(vb);
    	if(index < 0) {
    		m_Values.rvblAdd(vb);
    		m_Changed = true;
    		return 1;
    	} else {
    		return CRivException.DUPLICATE_KEY_INSERT;
    	}
    }
    
    /**
     * Removes an attribute from the record.
     * 
     * @param	name	The name of the attribute to remove
     * 
     * @return	CRIVVarBind	The found value entry.
     */
    public CRivVarBind rrRemoveValue(String name) {
        CRivVarBind retVb = getRRValuePairOf(name);
        if (retVb != null) {
            m_Values.rvblRemove(retVb);
            m_Changed = true;
        }
        return retVb;
    }
	
	/**
	 * Removes an attribute from the record.
	 * 
	 * @param	nameAtom	The name Atom of the attribute to remove.
	 * 
     * @return	CRIVVarBind	The found value entry.
	 */
	public CRivVarBind rrRemoveValue(CRivAtom nameAtom) {
        CRivVarBind retVb = getRRValuePairOf(nameAtom);
        if (retVb != null) {
            m_Values.rvblRemove(retVb);
            m_Changed = true;
        }
        return retVb;
	}

	/*
	 * This fills the record from a ROMP packet.
	 * @param	pktBytes	The packet contents to decode and add to this Record
	 * 
	 * @return	int	Always 1.
	 */
	public int rrDecode(byte[] pktBytes) {
		int doneOK = 1;
		
		// clear our CRivVarBindList
		m_Values.rvblRemoveAllElements();
		
		// keep the ROMP packet so it can be reused if the record is not changed.
      m_RompPacket = pktBytes;
      
		CRivROMPer protStack = new CRivROMPer(pktBytes, true);
		CRivVarBind vb;
		do {
			vb = protStack.getRRNextAttrVal();
			if (vb != null) {
        m_Values.rvblAdd(vb);
			}
		} while (vb != null);
		return doneOK;
	}	
	
	public byte[] rrEncode() {
    if(!m_Changed && (m_RompPacket != null)) {
      return m_RompPacket;
    } else {
      CRivROMPer protStack = new CRivROMPer();
      int size = m_Values.getRVBLSize();
      for(int i = 0; i < size; i++) {
        CRivVarBind vb = m_Values.getRVBLElementAt(i);
        int rc = protStack.rrAddAttrVal(vb);
        if(rc != 1) {
          throw new CRivException(rc,"Error encoding varbind in CRivROMPer.rrEncode()");
        }
      }

      // copy all the bytes out of the ROMP stack to free it.
      byte[] rompPack = protStack.getRRPacket();
      m_RompPacket = null;
      if(rompPack != null) {
        m_RompPacket = new byte[rompPack.length];
        for(int i = 0; i < rompPack.length; i++) {
          m_RompPacket[i] = rompPack[i];
        }
      }

      // reset changed flag
      m_Changed = false;
      return m_RompPacket;
    }
	}
	
	/*
	 * Returns true if this CRivRecord has the same fields, looked up by name,
	 * as another CRivRecord.
	 * 
	 * @param	obj	Other object to compare
	 * 
	 * @return	boolean	True if Records are equal.
	 */
	public boolean equals(Object obj) {
		boolean areSame = true;
		if(obj == null || !(obj instanceof CRivRecord)) {
			areSame = false;
		} else {
			CRivRecord rhsRec = (CRivRecord) obj;
			int size = getRRSize();
			if(size == rhsRec.getRRSize()) {
				CRivVarBind lhsVb = null;
				CRivVarBind rhsVb = null;
				CRivAtom lhsNm = null;
				for(int i = 0; i < size; i++) {
					lhsVb = m_Values.getRVBLElementAt(i);
					lhsNm = lhsVb.getRVBName();
					rhsVb = rhsRec.getRRValuePairOf(lhsNm);
					areSame = lhsVb.equals(rhsVb);
					if(!areSame) {
						break;
					}
				}
			} else {
				areSame = false;
			}
		}
		
		return areSame;
	}
	
	public synchronized String toString() {
		StringBuffer retStr = new StringBuffer("{\n");
		CRivVarBind vb = null;
		int size = this.getRRSize();
		for (int i = 0; i < size; i++) {
			vb = m_Values.getRVBLElementAt(i);
			retStr.append("\t" + vb.getRVBName() + "=");
			retStr.append("\t\t" +	rrPrintVal(vb.getRVBValue(),"\t\t"));
			retStr.append(";\n");
		}
		retStr.append("}\n");
		return retStr.toString();
	}	
		    
	public String rrPrintVal(CRivAtom val, String pad) {
		String retStr = new String();
		switch (val.getRAType()) {
			case 0:
			case 1:
			case 3:
			case 5:
				retStr += val.toString();
				break;
			case 2:
				retStr += "'" + val.toString() +"'";
				break;
			case 4:
				retStr += "<Opaque Data>";
				break;
			case 6:
				retStr += val.toString();
				break;
			case 7:
				// nested list of name/value pairs, printed one level deeper
				CRivVarBindList list = val.getRAObject();
				CRivVarBind vb;
				int size = list.getRVBLSize();
				retStr = retStr + "{\n";
				for (int i = 0; i < size; i++) {
					vb = list.getRVBLElementAt(i);
					retStr = retStr + pad + vb.getRVBName().toString() + "=";
					
					String newpad = pad + "\t";
					retStr = retStr + rrPrintVal(vb.getRVBValue(), newpad);
					retStr = retStr + ";\n";
				}
				retStr = retStr + pad + "}";
				break;
			case 8:
				retStr += "<null>";
				break;
    }
    	return retStr;
  
  }	
}
