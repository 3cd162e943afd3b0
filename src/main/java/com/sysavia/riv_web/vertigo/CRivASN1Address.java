package com.sysavia.riv_web.vertigo;

import java.io.Serializable;

/**
** This is the object that contains the full RIV & Super-Address
** The full Address consists of a list of sub-addresses from the root to
** the node in question.  The Relative Address is the sub-address from the
** parent of the node in question to the node in question.
**/

public class CRivASN1Address implements Serializable {
  static public int RIV_MAX_ADDR_DEPTH = 255;

  private int m_RelativeAddress;
 // WARNING: this array MUST be set
  private int[] m_FullAddress;
  private int m_AddressDepth;


    //Public Constructors
    //WARNING: If you add fields to this object, do NOT forget to copy them in the copy constructor

    //The default constructor;
      public CRivASN1Address() {
	    m_RelativeAddress = 0;
	    m_FullAddress = null;
	    m_AddressDepth = 0;
    }


   //Copy Constructor;
    public CRivASN1Address(CRivASN1Address addrToCopy) {
	    m_RelativeAddress = addrToCopy.m_RelativeAddress;
	    m_AddressDepth = addrToCopy.m_AddressDepth;
	    if (addrToCopy.m_FullAddress == null) return; //an empty address has no array
	    //Set up destination array
	    m_FullAddress = new int[addrToCopy.m_FullAddress.length];
	    //Copy contents of Inbound Address object stored internally
	    for(int i = 0; i<addrToCopy.m_FullAddress.length; i++) {
	       m_FullAddress[i] = addrToCopy.m_FullAddress[i];
	    }

      }

/*  Convenience constructor for generating addresses for children by
giving their parent address and their relative address
*/
    public CRivASN1Address(CRivASN1Address parent, int child){

    	    m_AddressDepth = parent.getRAADepth() + 1;
    	    m_RelativeAddress = child;
    	    //before we can build the address, we need to allocate the array;
    	    m_FullAddress = new int[m_AddressDepth+1];

			for(int i=0; i < parent.getRAADepth(); i++) {
				 m_FullAddress[i] = parent.getRAAAddressAt(i);
			}
			m_FullAddress[parent.getRAADepth()]= child;
    }


/*  Returns a CRivASN1Address with the first n entries of the original
 */

 public CRivASN1Address(int firstNEntries, CRivASN1Address arg){
 	// the last kept entry is the relative address
 	m_RelativeAddress = (firstNEntries > 0) ? arg.m_FullAddress[firstNEntries - 1] : 0;
	m_AddressDepth = firstNEntries;
	m_FullAddress = new int[m_AddressDepth+1];
	for (int i = 0; i < m_AddressDepth; i++){
		m_FullAddress[i] = arg.m_FullAddress[i];
 	 }

 }

 /*
  *@param  relative - The address local to the headend (nearest neighbor)
 	   full - the full address from the root to the headend
 	   depth - the number of entries used in full
  */
public CRivASN1Address(int relative, int[] full , int depth){
    m_AddressDepth = depth;

    //before we can build the address, we need to allocate the array;
    m_FullAddress = new int[full.length];
    for(int i = 0; i< full.length; i++) {
       m_FullAddress[i] = full[i];
    }
    m_RelativeAddress = relative;
 }


public CRivASN1Address raaUnion(CRivASN1Address base, CRivASN1Address qual) {
    CRivASN1Address ret = null;

    int b[] = null;
    int bdepth;

    int q[] = null;
    int qdepth;

    int uarray[] = null;

    //deal with extremes;
    if (base == null) {
        if (qual != null)
	    return new CRivASN1Address(qual);
	else
	    return null;
    }

    if (qual == null)
	return new CRivASN1Address(base);

    //Set up local variables
    b = base.getRAAFullAddress();
    bdepth = base.getRAADepth();

    q = qual.getRAAFullAddress();
    qdepth = qual.getRAADepth();

    //Allocate the array
    uarray = new int[qdepth + bdepth + 5]; //Make sure it's big enough
    for(int i = 0; i < bdepth; i++)
	 uarray[i] = b[i];

    //now append the qual portion
    int j =0;
    for(int i = bdepth; i < (bdepth + qdepth); i++, j++)
	 uarray[i] = q[j];

    ret = new CRivASN1Address(qual.getRAARelativeAddress(),
			      uarray,
			      qdepth + bdepth);
    return ret;
}


/* The constructor inflates a CRivASN1Address Object from a String representation
 with the entries separated by ".".

 Note, you should not have to work with the array directly!
*/
    public CRivASN1Address(String stringRep) {
	Integer atoi = null;
	String BufferString = new String();
	String Currentchar = new String();

	if(stringRep == null){ //In Case, return empty object
		m_AddressDepth = 0;
		m_RelativeAddress = 0;
		m_FullAddress = null;
		return;
	}

	//Set up object
	m_AddressDepth = 0;
	m_RelativeAddress = 0;
	m_FullAddress = new int[RIV_MAX_ADDR_DEPTH+1+2]; // maximum length Array

	int j=0;
	for(int i =0; i<stringRep.length();i++){
		Currentchar = String.valueOf(stringRep.charAt(i));
		if(Currentchar.equals("."))
		{
			j=0;
			atoi = null;

			try{ //Add last entry
			atoi = new Integer(BufferString);
			}catch(NumberFormatException e) {
			 	System.err.println("Parsing error in RivASN1Address(String stringRep)");
			}
			m_FullAddress[m_AddressDepth++] = atoi;
			BufferString = "";
		}
		else{
		BufferString += Currentchar;
		}
	}

	atoi = null;
	try{ //Add last entry
	atoi = new Integer(BufferString);
	}catch(NumberFormatException e) {
		 System.err.println("Parsing error in RivASN1Address(String stringRep)");
	}
	m_FullAddress[m_AddressDepth] = atoi;
	m_RelativeAddress = m_FullAddress[m_AddressDepth];
	m_AddressDepth++;

    }

    /* Returns the number of entries in the full address
       (The Root has depth == 0 )
    */
    public int getRAADepth() {
    	    return m_AddressDepth;
    }


    /* Returns the Address at a certain position,
     *  or -1 if the position is not below the depth
     */
    public int getRAAAddressAt(int position){
	    if(position < m_AddressDepth) return m_FullAddress[position];
                                     else return -1;  //in case of error;

    }

    /* Returns the address relative to the parent
    */

    public int getRAARelativeAddress() {
        return m_RelativeAddress;
    }


    /* Gives The Full Address relative to the ROOT;
     *  a depth of 1 would be the root children.
     */
    public int[] getRAAFullAddress() {
        return m_FullAddress;
    }


    /* Dotted representation of the full address
     */
    public String toString() {
    String result= new String();
    for(int i = 0; i < m_AddressDepth; i++){
    	result += new Integer(m_FullAddress[i]).toString();
    	result +=".";
    	}
    if (result.length() > 0)
    	result = result.substring(0,result.length() - 1);  //The superfluous last character
    return result;
    }

    /*
     * Returns true if this address is the first part of addrToCompare,
     * for instance 1.2.3 is a partial match of 1.2.3.4.5 but not of 1.2.2.3.4.5
     */

    public boolean isRAAPartialMatch(CRivASN1Address addrToCompare) {
      if (addrToCompare.getRAADepth() < m_AddressDepth) return false; // No partial match possible

    CRivASN1Address chunk = new CRivASN1Address(m_AddressDepth, addrToCompare);

    String me = new String(this.toString());
    String it = new String(chunk.toString());
    if(me.equals(it)){
       me = null;
       it = null;
       return true;
    }
     me = null;
     it = null;
    return false;
    }

    /*Compares the full addresses
   */
    public boolean isRAAMatchAddress(CRivASN1Address addrToCompare) {
    if(!this.toString().equals(addrToCompare.toString())){
       return false;
    }

    else {
        return true;
    }
    }

}
