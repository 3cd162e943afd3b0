package com.sysavia.riv_web.vertigo;

/**
 * CRIVDbEntity class.
 *
 * <p>Class for representing a database entity
 * by its database, table and column names.</p>
 *
 *
 */
public class CRivDbEntity
{

    /**
     * Database name.
     */ 
    private String m_DbName;
    
    /**
     * Table name.
     */ 
    private String m_TblName;


    /**
     * Column name.
     */     
    private String m_ColName;



    /*
     *
     *  Public (yes, API) methods
     *
     */

	/**
	* Database constructor
	*
	* @param DbName A <code>String</code> object
	* containing the name of a database 
	*
	* @param TblName A <code>String</code> object
	* containing the name of a table
	*
	* @param ColName A <code>String</code> object
	* containing the name of a column
	*/
	public CRivDbEntity( String DbName, String TblName, String ColName )
	{
		m_DbName = DbName;
		m_TblName = TblName;
		m_ColName = ColName;
	}

	/**
	* Copy constructor
	*
	* @param database A <code>CRivDbEntity</code> object
	* containing the entity to copy
	*
	*/
	public CRivDbEntity( CRivDbEntity database )
	{
    	m_DbName  = database.getRDEDbName();
    	m_TblName = database.getRDETblName();
    	m_ColName = database.getRDEColName();

	}

    /*
     *
     * Getters
     *
     */

	public String getRDEDbName()
	{
		return m_DbName;
	}

	public String getRDETblName()
	{
		return m_TblName;
	}

	public String getRDEColName()
	{
		return m_ColName;
	}

    public String toString()
    {

        StringBuffer strBuff = new StringBuffer();

        // Join the names that are present with dots
        //

        if ( m_DbName != null )
        {
           strBuff.append( m_DbName );
           if ( m_TblName != null || m_ColName != null ) strBuff.append('.');
        }

        if ( m_TblName != null ) strBuff.append( m_TblName );

        if ( ( m_DbName != null || m_TblName != null ) && m_ColName != null )
           strBuff.append('.');

        if ( m_ColName != null ) strBuff.append( m_ColName );

        return strBuff.toString();
        
    }

}
