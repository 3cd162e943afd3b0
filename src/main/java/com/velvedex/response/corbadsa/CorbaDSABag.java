package com.velvedex.response.corbadsa;

import com.velvedex.common.datasource.CorbaMediatorDataSource;
import com.velvedex.common.datasource.DirectMediatorDataSource;
import com.velvedex.common.datasource.MediatorDataSource;
import com.velvedex.common.util.Debug;
import com.velvedex.common.util.IntHashtable;
import com.velvedex.common.util.SizedEnumerationIfc;
import com.velvedex.common.util.Utils;
import com.velvedex.common.util.VarGetSettable;
import com.velvedex.response.common.CachedQueryResults;
import com.velvedex.response.common.DebugIfc;
import com.velvedex.response.common.DynamicOrgNodeBagCachePointer;
import com.velvedex.response.common.DynamicOrgNodeException;
import com.velvedex.response.common.RespError;
import com.velvedex.response.common.RespException;
import com.velvedex.response.corbadsa.CorbaBagIfcPackage.CorbaDataSourceException;
import com.velvedex.response.dblayer.ConfigRepository;
import com.velvedex.response.dblayer.OrgNode;
import com.velvedex.response.dblayer.Type;
import com.velvedex.response.dsamediator.AbstractMediator;
import com.velvedex.response.dsamediator.CorbaTypeManagerDirectTie;
import com.velvedex.response.dsamediator.TypeCacheInvalidatorDirectTie;
import com.velvedex.response.dynamicdsa.AbstractDynamicOrgNode;
import com.velvedex.response.dynamicdsa.AbstractDynamicOrgNodeBag;
import com.velvedex.response.dynamicdsa.AbstractDynamicOrgNodeIdentifier;
import com.velvedex.response.server.ObjectRetriever;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

/**
  *
  * Dynamic OrgNode Bag backed by a Corba object that
  * implements the OrgNodeBag IDL.
  *
  * The variable {@link #orb} is the <code>ORB</code> object.
  * The <code>CorbaTypeManager</code> is reached either directly through a mediator class
  * or through this <code>ORB</code>, using the settings of the MediatorDataSource
  * given by the CorbaDSAOrgNodeBagCustomization of this Bag.
  * Once the TypeManager is accessed, the specific CorbaBagIfc object that
  * this Bag denotes is accessed and remains cached for fast access.
  *
  * Errors while accessing the remote Corba object are logged and
  * rethrown as RespExceptions.
  *
  */
public class CorbaDSABag extends AbstractDynamicOrgNodeBag implements DebugIfc
{

   static IntHashtable typeNumToCorbaBagIfc = new IntHashtable();
   static IntHashtable typeNumToTypeManager = new IntHashtable();
   static IntHashtable typeNumToCorbaTypeInfo = new IntHashtable();
   static IntHashtable typeNumToCorbaTypeCacheInvalidator = new IntHashtable();

   // the default ORB.
   static ORB orb;

   private MediatorDataSource mediatorDataSource;

   static Hashtable mediatorHash = new Hashtable();   // cache of mediators from which we can get direct TypeManagers

   public final static boolean DEBUG_CORBA = ConfigRepository.getBooleanProperty( "server.props", "server.corba.debug", false );

   /**
     *
     * Overrides super to reset interface info to Bag, and clears the
     * cached Corba connection, CorbaTypeInfo and MediatorDataSource of this type.
     *
     */
   public void invalidateBagConfig() throws Exception
   {
	  Debug.log( "CORBA: " + getType().getName() + ": invalidating bag config." );
	  super.invalidateBagConfig();
	  resetConnection();
	  typeNumToCorbaTypeInfo.remove( getTypeNum() );
      mediatorDataSource = null;
   }


   protected CorbaDSAOrgNodeBagCustomization getCorbaDSABagCustomization() throws DynamicOrgNodeException
   {
	  return ( CorbaDSAOrgNodeBagCustomization )
		 getCustomization();
   }


   /**
    * @throws RespError if the Customization cannot be created
    */
   protected MediatorDataSource getMediatorDataSource()
   {
      if (mediatorDataSource == null) {
         try {
            mediatorDataSource = getCorbaDSABagCustomization().getMediatorDataSource();
         } catch( Exception ex ) {
            Debug.printStackTrace( ex );
            throw new RespError( "Could not get MediatorDataSource because could not get customization: " + ex.getMessage() );
         }
      }
      return mediatorDataSource;
   }

   /**
     *
     * Returns the IOR string of the Server that we are locating.
     *
     */
   protected static String getIORString( String iorFileName  ) throws Exception
   {
      if( iorFileName == null || iorFileName.equals("") )
      {
         return null;
      }

      StringBuffer sb = new StringBuffer();
      String ior = null;

      FileReader fr = new FileReader( iorFileName );
      BufferedReader br = new BufferedReader( fr );

      boolean done = false;

      while( !done )
      {
         String s = null;
         try
         {
            s = br.readLine();
            if( s == null )
            {
               done = true;
               continue;
            }
            Debug.print( "ior line: " + s + "|");

            sb.append( s );

         } catch (IOException ex)
         {
            done = true;
         }
      } /* end done */

      br.close();
      fr.close();
      ior = new String(sb);
      return ior;
   }


   private boolean isDirect()
   {
      try
      {
         return getCorbaDSABagCustomization().isDirect();
      } catch (Exception ex)
      {
         Debug.printStackTrace(ex);
      }
      return false;
   }

   public static synchronized AbstractMediator getMediator( String mediatorClassName ) throws RespException
   {
      // see whether one already instantiated
      AbstractMediator mediator = (AbstractMediator) mediatorHash.get( mediatorClassName );
      if( mediator != null )
         return mediator;

      // get a class object for the class name
      Class mediatorClass = null;
      try
      {
         mediatorClass = Class.forName( mediatorClassName );
      }catch( Exception ex )
      {
         throw new RespException( "Could not load class " + mediatorClassName + " for direct Corba DSA instantiation: " + ex.getMessage() );
      }

      // instantiate an object of that class
      Object mediatorObj = null;
      try
      {
         mediatorObj = mediatorClass.newInstance();
      }catch( Exception ex )
      {
         throw new RespException( "Could not instantiate class " + mediatorClassName + " for direct Corba DSA instantiation: " + ex.getMessage() );
      }

      // now we should have an AbstractMediator object; this cast will throw a ClassCastException if not:
      try
      {
         mediator = (AbstractMediator) mediatorObj;
      }catch( ClassCastException ex )
      {
         throw new RespException( "Class " + mediatorClassName + " is not a Direct Corba DSA Mediator." );
      }

      // put in cache
      mediatorHash.put( mediatorClassName, mediator );
      return mediator;
   }

   /** get the cached TypeManager, or look it up */
   public CorbaTypeManager getTypeManager() throws Exception
   {
      CorbaTypeManager typeManager = (CorbaTypeManager) typeNumToTypeManager.get( getTypeNum() );
      if( typeManager != null && (isDirect() || orb != null ) )  // a null ORB means the connection has to be set up again
      {
         return typeManager;
      } else
      {
         // not cached - look up the TypeManager
         if( DEBUG_CORBA )
            Debug.println( "CorbaDSABag looking up TypeManager for " + getType().getName() );

		 boolean isDirect = isDirect();

         try
         {
            typeManager = getNewTypeManagerConnection( isDirect, getMediatorDataSource() );
         } catch( Exception ex )
         {
            Debug.printStackTrace(ex);
            throw new RespException( "Error while getting connection to DSA Mediator for type " + getType().getName() + ": " + ex.getMessage());
         }
         // see if the object is valid
         try
         {
            CorbaTypeInfo[] typeInfos = typeManager.getCorbaTypeInfos();
         } catch( Exception ex )
         {
            Debug.println( "CorbaDSABag.getTypeManager(): The type manager object is invalid for type " + getType().getName() );
            Debug.printStackTrace( ex );
            throw new RespException("Error while accessing the TypeManager for the type " + getType().getName() );
         }
         typeNumToTypeManager.put( getTypeNum(), typeManager );
      }

      return typeManager;
   }

   public static synchronized CorbaTypeManager getNewTypeManagerConnection( boolean isDirect, MediatorDataSource ds ) throws Exception
   {
		CorbaTypeManager typeManager = null;

		if( isDirect )
		{
			// DIRECT
			DirectMediatorDataSource dmds = ( DirectMediatorDataSource )ds;

			String mediatorClassName = dmds.getDirectMediatorClassName();
			if( DEBUG_CORBA )
				Debug.println( "CorbaDSABag.getNewTypeManagerConnection mediator (direct mode): " + mediatorClassName );
			if( mediatorClassName == null || mediatorClassName.equals("") )
			{
				Debug.println( "CorbaDSABag.getNewTypeManagerConnection: invalid mediatorClassName in direct mode" );
				throw new RespException( "Invalid mediator class name in direct mode" );
			}
			Debug.println( "CorbaDSABag using direct mediator for " + mediatorClassName );
			// create a TypeManager tied to the class's implementation
			AbstractMediator mediator = getMediator( mediatorClassName );

			mediator.setDirectMode( true );
			typeManager = new CorbaTypeManagerDirectTie( mediator );
			Debug.println( "CorbaDSABag using direct CorbaTypeManager: " + typeManager );

		}else
		{
			// CORBA
			CorbaMediatorDataSource cmds = (CorbaMediatorDataSource ) ds;

			String nsHost = cmds.getNSHost();
			String nsPort = cmds.getNSPort();

			String nameServerContext = cmds.getNameServerContext();
			String nameServerObjectName = cmds.getNameServerObjectName();


			// get IOR location if any
			String iorFileLocation = cmds.getIORFileLocation();


			if( DEBUG_CORBA )
				Debug.println( "CorbaDSABag.getNewTypeManagerConnection mediator (Corba mode): orb: " + nsHost + " port:" + nsPort );

			try
			{
				if( orb == null )
				{
					Properties props = System.getProperties();
					props.setProperty("org.omg.CORBA.ORBClass", "org.openorb.CORBA.ORB");
					props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.openorb.CORBA.ORBSingleton");
					// name service host and port come from the config
					props.setProperty("InitRef.NameService", "corbaloc::1.2@" + nsHost + ":" + nsPort +"/NameService" );

					System.setProperties( props );
					orb = ORB.init( new String[0], null);
				}

            if(  nameServerContext != null && !nameServerContext.equals("") )
				{
				  org.omg.CORBA.Object obj = null;
				  try
					{
					  IT_NS_Wrapper m_ns_wrapper = new com.velvedex.response.corbadsa.IT_NS_Wrapper( orb, nameServerContext );
					  obj = m_ns_wrapper.resolveName( nameServerObjectName );
					} catch( UserException ex )
					{
					  Debug.printStackTrace( ex );
					  throw new RespException( "Corba Name Server Error IEC-20009: " + ex.getMessage() );
					}

				  typeManager = CorbaTypeManagerHelper.narrow( obj );
				  if( DEBUG_CORBA )
                      Debug.println("TypeManger is " + orb.object_to_string( typeManager ) ) ;
					
				} else if( iorFileLocation != null)
				{
				  String ior = getIORString( iorFileLocation );
				  org.omg.CORBA.Object obj = orb.string_to_object( ior );
				  typeManager = CorbaTypeManagerHelper.narrow( obj );

				}else
				{
				  throw new RespException("Corba Error IEC-29837: DSA Mediator type not configured for Direct Mediator, COS Naming, or IOR File location.");
				}
			} catch( org.omg.CORBA.SystemException ex )
			{
				Debug.printStackTrace(ex);
				throw new RespException( "Corba Error IEC-20002: " + ex.getMessage() );
			}
		}

		return typeManager;
	}

   /**
     *
     * get the CorbaBagIfc for our type.
     *
     */
   public CorbaBagIfc getCorbaInterface() throws Exception
   {
	  int typeNum = getTypeNum();
	  CorbaBagIfc corbaBagIfc = (CorbaBagIfc) typeNumToCorbaBagIfc.get( typeNum );
	  if( corbaBagIfc != null && (isDirect() || orb != null ) )  // a null ORB means the connection has to be set up again
		  return corbaBagIfc;

	  try
	  {
		 corbaBagIfc = getTypeManager().getCorbaBagForType( getCorbaDSABagCustomization().getCorbaDSATypeName() );

	  } catch( CorbaDataSourceException ex )
	  {
		 Debug.printStackTrace( ex );
		 throw new RespException("Corba Error getting Type for " +
			  getCorbaDSABagCustomization().getCorbaDSATypeName() + ": " + ex.errorMessage );
	  } catch( Exception ex )
	  {
		 Debug.printStackTrace( ex );
		 throw new RespException("Corba Error getting Type for " +
			  getCorbaDSABagCustomization().getCorbaDSATypeName() + " from Corba DSA IEC-23334: " + ex.getMessage() );
	  }

	  typeNumToCorbaBagIfc.put( typeNum, corbaBagIfc );

	  // register the Cache Invalidator with the corba object
	  try
	  {
		 corbaBagIfc.registerCacheInvalidator( getTypeCacheInvalidatorTie() );
	  } catch( Exception ex )
	  {
		 Debug.printStackTrace( ex );
		 throw new RespException("Corba Error registering Caching Invalidator for " +
			  getCorbaDSABagCustomization().getCorbaDSATypeName() + " type. Corba DSA IEC-23434: " + ex.getMessage() );
	  }

	  return corbaBagIfc;
   }

   public CorbaTypeInfo getCorbaTypeInfo() throws Exception
   {
	  CorbaTypeInfo corbaTypeInfo = (CorbaTypeInfo) typeNumToCorbaTypeInfo.get( getTypeNum() );
	  if( corbaTypeInfo != null )
		  return corbaTypeInfo;

	 CorbaTypeInfo[] typeInfos = getTypeManager().getCorbaTypeInfos();

	 String ourCorbaTypeName = getCorbaDSABagCustomization().getCorbaDSATypeName();

	 int i = 0;
	 while( corbaTypeInfo == null && i < typeInfos.length )
	 {
		if( typeInfos[i].typeName.equals( ourCorbaTypeName ) )
			corbaTypeInfo = typeInfos[i];
		else
			i++;
	 }

	 if( corbaTypeInfo == null )
		throw new RespException("Corba Error: Type " + ourCorbaTypeName + " is not defined by this Corba DSA.  IEC-99345");

	 typeNumToCorbaTypeInfo.put( getTypeNum(), corbaTypeInfo );

	 return corbaTypeInfo;
   }

   protected TypeCacheInvalidator getTypeCacheInvalidatorTie()
   {
	 TypeCacheInvalidator typeCacheInvalidatorTie = (TypeCacheInvalidator)
		typeNumToCorbaTypeCacheInvalidator.get( getTypeNum() );

	if( typeCacheInvalidatorTie != null )
	   return typeCacheInvalidatorTie;

	// create a servant to implement the CacheInvalidation method
	ImpactTypeCacheInvalidator invalidator = new ImpactTypeCacheInvalidator( getTypeNum() );
      
      Object o;
      if (isDirect()) {
         o = new com.velvedex.response.dsamediator.TypeCacheInvalidatorDirectTie( invalidator );
      } else {  // tied Corba servant
         o = new TypeCacheInvalidatorPOATie( invalidator )._this(orb);
      }

	 typeNumToCorbaTypeCacheInvalidator.put( getTypeNum(), o );

 	return (TypeCacheInvalidator) o;
   }


   /**
   *
   * Clears the cached TypeManager and CorbaBagIfc of this type,
   * so they are looked up again on next use.
   * This will allow re-connecting to DSA's with new configurations, new types.
   *
   */
  protected void resetConnection()
  {
	  int typeNum = getTypeNum();
	  // clear our mappings of this type to CorbaTypeManagers and CorbaBagIfcs
	  typeNumToCorbaBagIfc.remove( typeNum );
	  typeNumToTypeManager.remove( typeNum );
  }
   
   /**
    * Returns a {@link FieldConstraints} that specifies
    * the fields we want from the objects 
    * returned by the Corba DSA.
    * May be overridden by subclasses to provide specific constraints.
    * 
    * Current Implementation: returns all fields.
    */
   public FieldConstraints getFieldConstraints()
   {
      return new FieldConstraints( new String[] {"*"} );
   }

  /**
    *
    * Builds an identifier carrying the impact type and type number
    * of this {@link Type}.
    */
   protected AbstractDynamicOrgNodeIdentifier
    getOrgNodeIdentifierForConi( CorbaOrgNodeIdentifier coni )
   {
	   return new AbstractDynamicOrgNodeIdentifier(
	 	 coni.displayName, coni.key, getType().getName(), this.getTypeNum(),
		 this.getCreateClassName(), 0, true);
   }

   protected AbstractDynamicOrgNodeIdentifier[] getCorbaOnis( String filter )
	  throws Exception
   {
	  CorbaOrgNodeIdentifier[] conis = null;
	  if( filter == null )
		filter = "";

	  try
	  {
		 conis = getCorbaInterface().getOrgNodeIdentifiers( filter );
	  } catch( CorbaDataSourceException ex )
	  {
		 throw new RespException("Corba Error from Corba DSA IEC-23443: " + ex.getMessage() + ": " +
			  ex.errorMessage );
	  } catch( org.omg.CORBA.SystemException ex )
	  {
		 // retry, ex. in case old reference, etc.
		 resetConnection();
		 try
		 {
			conis = getCorbaInterface().getOrgNodeIdentifiers( filter );
	     } catch( org.omg.CORBA.SystemException retryEx )
		 {
			Debug.printStackTrace( retryEx );
			throw new RespException("Corba Error IEC-20001: " + retryEx.getMessage() );
	     }
	  }

	  AbstractDynamicOrgNodeIdentifier[] adonis = new AbstractDynamicOrgNodeIdentifier[ conis.length ];
	  for( int i = 0; i < adonis.length; i++ )
	  {
		 adonis[i] = getOrgNodeIdentifierForConi( conis[i] );
	  }

	  return adonis;
   }

   /**
    *
    * @param filter the selection criteria for the CorbaOrgNodeDatas to get
    * @param putInCache true to put in CacheQueryResults
    * @return an array of AbstractDynamicOrgNodes matching the filter specified
    *
    */
   protected AbstractDynamicOrgNode[] getCorbaOrgNodes( String filter, boolean putInCache )
	  throws Exception
   {
	  CorbaOrgNodeData[] conds = null;
	  if( filter == null )
		filter = "";

      boolean bufferResults = putInCache && getQueryCacheInvalidation() != 0;

	  try
	  {
		 conds = getCorbaInterface().getOrgNodeDatasFromFilter( filter, getFieldConstraints() );
	  } catch( CorbaDataSourceException ex )
	  {
		 throw new RespException("Corba Error from Corba DSA IEC-23446: " + ex.getMessage() + ": " + ex.errorMessage );
	  } catch( org.omg.CORBA.SystemException ex )
	  {
		 resetConnection();
		 try
		 {
			conds = getCorbaInterface().getOrgNodeDatasFromFilter( filter, getFieldConstraints() );
	     } catch( org.omg.CORBA.SystemException retryEx )
		 {
			Debug.printStackTrace( retryEx );
			throw new RespException("Corba Error IEC-23001: " + retryEx.getMessage() );
	     }
	  }

	  AbstractDynamicOrgNode[] adons = new AbstractDynamicOrgNode[ conds.length ];
	  for( int i = 0; i < adons.length; i++ )
	  {
		 adons[i] = getCorbaDSAOrgNodeFrom( conds[i] );
	  }

      CachedQueryResults queryResultBuffer = null;
      if( bufferResults ) {
         queryResultBuffer= new CachedQueryResults( filter );
         for ( int i = 0; i < adons.length; i++ ) {
            queryResultBuffer.addItemToResults( new DynamicOrgNodeBagCachePointer( this, adons[i].getKey() ) );
         }
         putQueryResultsInCache( queryResultBuffer );
      }

      return adons;
   } /* getCorbaOrgNodes */


   CorbaDSAOrgNode getCorbaDSAOrgNodeFrom( CorbaOrgNodeData corbnode )
	  throws Exception
   {
	  if( DEBUG_CORBA )
		Debug.println( "CorbaDSABag.getCorbaDSAOrgNodeFrom()" );

	  CorbaOrgNodeDataWrapper condw = new CorbaOrgNodeDataWrapper( corbnode );
	  CorbaDSAOrgNode cdon = null;
	  String corbaTypeName = condw.getType();
	  String ourType = getCorbaDSABagCustomization().getCorbaDSATypeName();
	  if( DEBUG_CORBA )
		Debug.println( "CorbaDSABag.getCorbaDSAOrgNodeFrom() getting type: " + corbaTypeName
			+ " ourType: " + ourType );

	  if( ourType.equals( corbaTypeName ) )
	  {
		 // our type
		 if( DEBUG_CORBA )
			Debug.println( "CorbaDSABag.getCorbaDSAOrgNodeFrom() getting gettingOrgNodeFromDSAKey from our type."
			   + " Key: " + condw.getKey() );
		 cdon = ( CorbaDSAOrgNode ) getUnpopulatedOrgNodeFromKey( condw.getKey() );
	  } else
	  {
		 // get an Impact Type corresponding to the Corba Type
		 String impactType = getCorbaDSABagCustomization().getImpactTypeForCorbaLinkType( corbaTypeName );
		 if( DEBUG_CORBA )
			Debug.println( "CorbaDSABag.getCorbaDSAOrgNodeFrom() getting ImpactType (different type): " + impactType );

		// Corba DSA objects are always handled by this class
		Type t = ObjectRetriever.getTypeList().getType( impactType );

		if( t == null )
		throw new RespError( "Impact Corba Type " + impactType + " not configured.  Cannot return links of this type.  IEC-99356" );

		CorbaDSABag bag = ( CorbaDSABag ) t.getOrgNodeBag( CorbaDSAOrgNode.class.getName() );
		cdon = ( CorbaDSAOrgNode ) bag.getUnpopulatedOrgNodeFromKey( condw.getKey() );
	  }

	  if( cdon == null )
		throw new RespException( "Got null OrgNode from Key: " + condw.getKey() + ".  IEC-27365");

	  cdon.setFromCorbaOrgNodeDataWrapper( condw );
	  return cdon;
   }

   /**
     *
     * Returns the instances of the Type stored by this Bag that match
     * 'filter' (all of them when filter is null or empty), using
     * cached query results when available.
     *
     * @param filter is a filter to be applied on the returned list of names
     * @return a SizedEnumerationIfc of the matching OrgNodes
     */
   public SizedEnumerationIfc enumerateAllOrgNodes( String filter )
	   throws Exception
   {
     return enumerateCorbaOrgNodesFromFilterInternal( filter, true, true );
   }

   /**
     *
     * @param filter is a filter to be applied on the returned list of names
     * @return a SizedEnumerationIfc of the matching OrgNodes
     */
   public SizedEnumerationIfc enumerateRootOrgNodes( String filter )
	   throws Exception
   {
	  return enumerateCorbaOrgNodesFromFilterInternal( filter, true, true );
   }

   private SizedEnumerationIfc enumerateCorbaOrgNodesFromFilterInternal( String filter,
      boolean checkCache, boolean putInCache ) throws Exception
   {
      SizedEnumerationIfc results;
      if ( checkCache && filter != null ) {
         results = enumerateQueryResultsFromCache( filter );
         if ( results != null ) {
            return results;
         }
      }
      AbstractDynamicOrgNode[] nodes = getCorbaOrgNodes( filter, putInCache );
	  return Utils.enumerateArray( nodes );
   }



   protected int getTotalNumOrgNodes()
	  throws Exception
   {
	   int size = 0;

	   try
	   {
		  size = getCorbaInterface().getSize();
	   } catch( CorbaDataSourceException ex )
	   {
		  throw new RespException("Corba Error from Corba DSA IEC-23447: " + ex.getMessage() + ": " + ex.errorMessage );
	   } catch( org.omg.CORBA.SystemException ex )
	   {
		  resetConnection();
		  try
		  {
			 size = getCorbaInterface().getSize();
	      } catch( org.omg.CORBA.SystemException retryEx )
		  {
			 Debug.printStackTrace( retryEx );
			 throw new RespException("Corba Error IEC-20081: " + retryEx.getMessage() );
	      }
	   }
	   return size;

   }


   protected AbstractDynamicOrgNode insertNewOrgNode( VarGetSettable node )
	   throws Exception
   {
      // this cast will work in both the Mediator and UI:
      CorbaDSAOrgNode newOn = (CorbaDSAOrgNode) node;
	  CorbaOrgNodeDataWrapper condw = new CorbaOrgNodeDataWrapper(
		getCorbaDSABagCustomization().getCorbaDSATypeName(),
		  newOn.getName(), newOn.getKey() );
	  Vector vars = new Vector();

	  newOn.setIsPopulated();
	  String[] varNames = newOn.getAttributeNames();
	  for( int i = 0; i < varNames.length; i++ )
	  {
		 String varName = varNames[i];
		 condw.setVar( varName, newOn.getVar( varName ) );
	  }

	  CorbaOrgNodeData cond = condw.getCorbaOrgNodeData();
	  CorbaOrgNodeData newCond;

	  try
	  {
		 newCond = getCorbaInterface().addOrgNode( cond );
	  } catch( CorbaDataSourceException ex )
	  {
		 throw new RespException("Corba Error from Corba DSA IEC-23448: " + ex.getMessage() + ": " + ex.errorMessage );

	  } catch( org.omg.CORBA.SystemException ex )
	  {
		 resetConnection();
		 try
		 {
			newCond = getCorbaInterface().addOrgNode( cond );
	      } catch( org.omg.CORBA.SystemException retryEx )
		 {
			Debug.printStackTrace( retryEx );
			throw new RespException("Corba Error IEC-20003: " + retryEx.getMessage() );
	      }
	  }

	  // get the new condw
	  if( DEBUG_CORBA )
	     Debug.println("CorbaDSABag after add got key: " + newCond.orgNodeIdentifier.key );
	  return getCorbaDSAOrgNodeFrom( newCond );
   }


   protected void deleteOrgNode( OrgNode node ) throws Exception
   {
	  // deletion is a no-op for this bag
   }
 
}
