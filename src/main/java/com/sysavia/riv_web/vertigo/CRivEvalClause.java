package com.sysavia.riv_web.vertigo;

/**
 * CRIVEvalClause class.
 * 
 * This class is used to store cell data for use
 * at evaluation stage.
 *
 * Evaluation clause is what it is and evaluates
 * to the objects data type.
 * 
 */
 
public class CRivEvalClause
{
   /**
    * The compileable code.  
    */ 
    private CRivAtom m_Text;
 
   /**
    * Data type the evaluation of this clause evaluates
    * to, for example it might be a boolean expression
    * or simply evaluate to a value such as an integer,
    * string etc.
    */
    private int m_DataType;
    
    /**
    * The outcome of the scripted text, its
    * result if there is any.
    * Not all clauses will have one of these.
    */
    private CRivAtom  m_Output;

    /*
     *
     *  Public (yes, API) methods
     *
     */
        
    /*
     *  Constructors
     */
    
   /**
    * DataType constructor.
    *
    * @param datatype constant denoting type value
    * after evaluation
    * @param text compileable text
    *
    */	
  public CRivEvalClause(int datatype, String text)
  {
    m_Text = new CRivAtom(text);
    m_DataType = datatype;
  }
  
  /**
   * Copy constructor
   *
   * @param clauseToCopy A <code>CRivEvalClause</code>
   * to copy
   *
   */
   
	public CRivEvalClause(CRivEvalClause clauseToCopy)
	{
    CRivAtom
       textToCopy = clauseToCopy.getRECCompileable();
		
    if (textToCopy != null)
    {
    	m_Text = new CRivAtom(textToCopy);
    }
    
    m_DataType = clauseToCopy.getRECDataType();
	
	if (clauseToCopy.m_Output != null)
		m_Output = new CRivAtom(clauseToCopy.m_Output);
	}

    /*
     *  Getter/Setters
     */

   /**
    * Get evaluation data type constant.
    *
    * @return Integer represeting the data type.
    */
    public int getRECDataType()
    {
        return m_DataType;
    }

    /**
     * Get the compileable text for this clause.
     *
     * @return A <code>CRivAtom</code> representing
     * the clause's compileable text
     *
     */    
    public CRivAtom getRECCompileable()
    {
    	return m_Text;
    }

    public String toString()
    {
      String
        strRep = null;
        
      if (m_Output != null)
        strRep = m_Output.toString();
    
      if (m_Text != null)
        strRep =  m_Text.toString();
        
      return strRep;
    }
}
