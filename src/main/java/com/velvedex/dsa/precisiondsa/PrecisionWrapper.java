/*
 * Exposes one query result record, or one error message, as a node in a PrecisionBag. populate
 * copies every variable binding of the record into the node's variables by name, stores the names
 * in order under FieldNames, and sets ErrorString, which is empty for record nodes and holds the
 * message for error nodes. The static getters hand out an empty default subject and query and a
 * timeout of 100000.
 */
package com.velvedex.dsa.precisiondsa;

import com.velvedex.common.util.Debug;
import com.velvedex.response.common.RespException;
import com.velvedex.response.corbadsa.FieldConstraints;
import com.velvedex.response.dsamediator.AbstractMediatorWrapper;
import com.sysavia.riv_web.vertigo.CRivRecord;
import com.sysavia.riv_web.vertigo.CRivVarBind;

import java.util.Enumeration;

public class PrecisionWrapper extends AbstractMediatorWrapper 
{

  private static String DEFAULT_SUBJECT = "";
  private static String DEFAULT_QUERY = "";
  private static long DEFAULT_TIMEOUT = 100000;
  private static boolean _defaultSet = false;
  private static String ERROR_FIELD = "ErrorString";
  private CRivRecord _rivRecord;
  private boolean _isErrorNode;
  private String _errorString;

  public static String SUBJECT = "Subject";
  public static String QUERY = "Query";
  public static String TIMEOUT = "Timeout";
  public static String FIELD_NAMES = "FieldNames";
  public static String NAMES_SEPERATOR = "##";
  static String [] ALL_FIELDS = new String[0]; 

  public PrecisionWrapper(PrecisionBag pBag, String key, CRivRecord rivRecord) throws Exception
  {
    super(pBag, "Precision", key, null);
    _rivRecord = rivRecord;
    // The flag, not a null check on the record, picks the branch in populate.
    _isErrorNode = false;
    setCorbaOrgNodeIdentifier(getCorbaOrgNodeIdentifier());
  }

  /**
   * Error nodes carry no record, so populate only sets ErrorString for them.
   */
  public PrecisionWrapper(PrecisionBag pBag, String key, String error) throws Exception
  {
    super(pBag, "Precision", key, null);
    _rivRecord = null;
    _isErrorNode = true;
    _errorString = error;
    setCorbaOrgNodeIdentifier(getCorbaOrgNodeIdentifier());
  }

  public String getComputedDisplayName()
  {
    return getKey();
  }

  /**
   * Casts the bag's connection, so a bag holding any other connection type makes this throw
   * ClassCastException.
   */
  PrecisionMediatorConnection getConnection() throws Exception
  {
    return (PrecisionMediatorConnection) getMediatorBag().getAbstractMediatorConnection();
    
  }

  /**
   * Nodes have no links; every call returns an empty array.
   */
  public AbstractMediatorWrapper[] getWrapperLinks(String targetType, String targetFilter, FieldConstraints fieldConstraints)
  {
    return new AbstractMediatorWrapper[0];
  }

  public void release()
  {
  }
  
  public void populate() throws Exception
  {
    //WE FOURCIBLY collect all the varbinds.
    if (_isErrorNode) {
      setVar(ERROR_FIELD, _errorString);
    } else {
      setVar(ERROR_FIELD, "");
      Enumeration varRecords = _rivRecord.getRRElements();
      CRivVarBind thisVarBind = null;
      StringBuffer varNames = new StringBuffer();
      try{
	while(varRecords.hasMoreElements()){
	  // The separator goes before every name but the first, so binds A=1 and B=2 give variables
	  // A="1" and B="2" and FieldNames "A##B".
	  if (varNames.length() > 0) {
	    varNames.append(NAMES_SEPERATOR);
	  }
	  thisVarBind = (CRivVarBind)varRecords.nextElement();
	  // String concatenation turns a null name or value into the text "null" rather than failing.
	  setVar(""+thisVarBind.getRVBName(), ""+thisVarBind.getRVBValue());
	  varNames.append(""+thisVarBind.getRVBName());
	  
	}
      }
      catch (Exception ex){
	Debug.printStackTrace(ex);
	throw new RespException("Error while parsing CRivRecord values");
      }
      setVar(FIELD_NAMES, varNames.toString());
    }
  }
	
  public static String getDefaultSubject() {
    return DEFAULT_SUBJECT;
  }
	
  public static String getDefaultQuery() {
    return DEFAULT_QUERY;
  }

  public static long getDefaultTimeout() {
    return DEFAULT_TIMEOUT;
  }
}
