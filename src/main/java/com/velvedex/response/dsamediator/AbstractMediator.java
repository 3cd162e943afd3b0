/*
 * Serves two roles: a CORBA type manager that hands out a bag object per type name, and an event
 * feed source that keeps listeners and their filters by listener name. Bags live in a table that
 * is created on first use and filled by the subclass's initializeMediatorBags. getCorbaBagForType
 * wraps the bag for a type in either a CORBA tie activated on the ORB or a direct tie, then caches
 * the result. The orb field is set only by registerWithORB, so non-direct bag requests fail until
 * it has run. registerEventFeedSourceWithOrb builds its own ORB through CorbaUtil and leaves that
 * field untouched.
 */
package com.velvedex.response.dsamediator;

import com.velvedex.common.util.Debug;
import com.velvedex.response.broker.api.EventFeedListener;
import com.velvedex.response.broker.api.EventFeedSourceException;
import com.velvedex.response.broker.api.EventFeedSourceOperations;
import com.velvedex.response.broker.api.EventFeedSourcePOATie;
import com.velvedex.response.common.RespException;
import com.velvedex.response.corbadsa.CorbaBagIfc;
import com.velvedex.response.corbadsa.CorbaBagIfcPOATie;
import com.velvedex.response.corbadsa.CorbaTypeInfo;
import com.velvedex.response.corbadsa.CorbaTypeManagerOperations;
import com.velvedex.response.corbadsa.CorbaTypeManagerPOATie;
import com.velvedex.response.corbadsa.CorbaTypeManagerPackage.CorbaDataTypeManagerException;
import com.velvedex.response.corbadsa.CorbaUtil;
import com.velvedex.response.corbadsa.FieldConstraints;
import com.velvedex.response.corbadsa.IT_NS_Wrapper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public abstract class AbstractMediator implements CorbaTypeManagerOperations, EventFeedSourceOperations {
	// MEDIATOR
	protected Hashtable mediatorBags;
	protected AbstractMediatorConnection mediatorConnection;
	/**
	 * Cache of the wrapped bags built by getCorbaBagForType, keyed by type name, so each type is
	 * wrapped once.
	 */
	protected Hashtable tieObjects = new Hashtable();
	/**
	 * Chooses the wrapper in getCorbaBagForType: false uses a CORBA POA tie and needs the ORB;
	 * true uses a direct tie and needs no ORB.
	 */
	private boolean directMode = false;
	/**
	 * Stays null until registerWithORB runs; isORBInitialized tests exactly this.
	 */
	org.omg.CORBA.ORB orb = null;
	CorbaTypeManagerPOATie eurekaMediatorTie;
	
    // EVENTFEED
    private Map _efListenerFilterMap = new HashMap();
    private Map _efListenersMap = new HashMap();
    private boolean _running;
    private String _sourceName;
    
    // ABSTRACT METHODS
    public abstract void initializeMediatorBags();
    protected abstract AbstractMediatorConnection getNewConnection() throws Exception;
    public abstract String getFeatureCode();
    public abstract String getVersion();
    
    
	public AbstractMediator() throws Exception {
	}
	
	
	// EVENTFEED METHODS
    public void setSourceName(String sourceName_) {
        _sourceName = sourceName_;
    }

    public void setRunning(boolean r) {
        _running = r;
    }
    
    public boolean isRunning() {
        return _running;
    }

    public String getSourceName() throws EventFeedSourceException {
        return _sourceName;
    }

    /**
     * Registering an existing name replaces its listener and its filter, so at most one listener
     * is kept per name.
     */
    public synchronized void registerEventFeedListener(EventFeedListener feed, String listenerName, String filter) throws EventFeedSourceException {
        Debug.log( listenerName + " EventFeedListener registered");
        _efListenersMap.put(listenerName, feed);
        _efListenerFilterMap.put(listenerName, filter);
    }

    /**
     * A name that was never registered is simply not found, and nothing changes.
     */
    public synchronized void listenerStoppedMessage(String listenerName) throws EventFeedSourceException {
        Debug.log("AbstractEventFeedSource.listenerStoppedMessage() called");
        _efListenerFilterMap.remove(listenerName);
        _efListenersMap.remove(listenerName);
    }

    public void processEvents() {

    }

    public synchronized String[] getListenerNames() {
        // Returns a new array, so listeners added or removed later do not show in an array already
        // returned.
        return (String[]) _efListenersMap.keySet().toArray(new String[0]);
    }

    public synchronized EventFeedListener getListener(String listenerName) {
        if (listenerName == null)
            return null;
        return (EventFeedListener) _efListenersMap.get(listenerName);
    }

    public synchronized String getFilter(String listenerName) {
        if (listenerName == null)
            return null;
        return (String) _efListenerFilterMap.get(listenerName);
    }

    // END OF EVENTFEED METHODS


    // MEDIATOR METHODS
	public void setDirectMode(boolean directMode_) {
		directMode = directMode_;
	}
    private boolean isDirect() {
    	return directMode;
    }

	public org.omg.CORBA.ORB getORB() {
		return orb;
	}
	

   /**
     * Returns the mediator bags, creating and initializing the table on first use.
     */
    private synchronized Hashtable getMediatorBagHash() {
        // The table is assigned before initializeMediatorBags runs, so bindMediatorBag calls made
        // during initialisation find a table to fill. The method is synchronized, so concurrent
        // first calls create and fill it only once.
        if(mediatorBags == null) {
            mediatorBags = new Hashtable();
    		initializeMediatorBags();
        }
        return mediatorBags;
    }

	protected void registerWithORB(String serverName, String namingContext, String mediatorName) throws Exception {
		registerWithORB(serverName, namingContext, mediatorName, true);
	}

    /**
     * Registers this object with the ORB.
     * Also binds to the naming service, then runs the ORB in blocking mode.
     */
	protected void registerWithORB(String serverName, String namingContext, String mediatorName, boolean blockingMode) throws Exception {
		// ORB settings are merged into the system properties because ORB.init below is given no
		// Properties of its own and reads its configuration from the system properties.
		Properties orbProps = CorbaUtil.getOrbSystemProperties();
		Properties sysProps = System.getProperties();
		sysProps.putAll(orbProps);
		System.setProperties(sysProps);

		// Setting the field here is what lets isORBInitialized, and so non-direct
		// getCorbaBagForType calls, succeed from now on.
		orb = org.omg.CORBA.ORB.init(new String[0], null);

		// Bind to Name Service
		IT_NS_Wrapper m_ns_wrapper = null;
		Debug.log( "Registering with Name Server...");
		m_ns_wrapper = new IT_NS_Wrapper( this.orb, namingContext );

		// Access ns
		Debug.log( "Intializing Name Server connection...");
		try {
			m_ns_wrapper.initialise();
		} catch(Exception ex) {
			Debug.printStackTrace(ex);
			throw new RespException("Could not initialize connection to Naming Service.  Please check that the NS (COS Naming server) is actually running: " + ex.getMessage());
		}
		Debug.log( "Name Server initialized.");

		POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

		// register tie for this mediator
		eurekaMediatorTie = new CorbaTypeManagerPOATie(this);
		// The tie makes this object the servant for the type manager interface; the reference
		// obtained here is what gets bound in the naming service.
		org.omg.CORBA.Object obj = poa.servant_to_reference(eurekaMediatorTie);

		// Register us with the Name Service
		try {
			m_ns_wrapper.registerObject(mediatorName, obj);
		} catch(UserException userEx) {
			Debug.printStackTrace(userEx);
			Debug.log("[ Exception registering Mediator in NamingService. ]");
			throw new RespException("Could not bind in naming service: " + userEx.getMessage());
		}
		Debug.log("Registered " + namingContext + "." + mediatorName);
		Debug.log( "Waiting for requests for " + namingContext + "." + mediatorName);

		// The POA manager is activated only after the name is bound; until then it is in its
		// holding state and does not dispatch incoming calls.
		poa.the_POAManager().activate();

		// With blockingMode true, orb.run keeps this thread until the ORB shuts down; with false
		// the method returns and the caller must keep the process alive.
		if (blockingMode)
			orb.run();
	}

	public void unregisterFromORB() {

	}
	
	
    protected void bindMediatorBag(AbstractMediatorBag bag) {
        // Uses the field directly rather than getMediatorBagHash, so the table must already exist,
        // as it does while getMediatorBagHash is running initializeMediatorBags.
        mediatorBags.put(bag.getCorbaTypeName(), bag);
    }

    private int getNumMediatorTypes() {
        return getMediatorBagHash().size();
    }

	public boolean containsMediatorTypeName(String typeName) {
	    return getMediatorBagHash().containsKey(typeName);
	}

    private Enumeration enumerateMediatorTypeNames() {
        return getMediatorBagHash().keys();
    }

	/* If the type is not found, call initializeMediatorBags once to try to find it again.  There's nothing that can be done
	 * if it's not found after this; null is returned.
	 */
	public AbstractMediatorBag getMediatorBag(String typeName) {
		// getMediatorBagHash fills the table on first use. On a miss, initializeMediatorBags runs
		// again without clearing the table, and the lookup is repeated once.
		AbstractMediatorBag bag = (AbstractMediatorBag) getMediatorBagHash().get(typeName);
		if ( bag != null ) {
			return bag;
		}
		initializeMediatorBags();
		return (AbstractMediatorBag) getMediatorBagHash().get(typeName);
	}
	
	// Returns the cached connection, creating it on first use.
	public synchronized AbstractMediatorConnection getAbstractMediatorConnection() throws Exception {
		if ( mediatorConnection != null ) {
			return mediatorConnection;
		}
		mediatorConnection = getNewConnection();
		return mediatorConnection;
	}


    private CorbaTypeInfo getNewCorbaTypeInfo(AbstractMediatorBag mediatorBag) {
		CorbaTypeInfo cti = new CorbaTypeInfo();
		cti.typeName = mediatorBag.getCorbaTypeName();
		cti.potentialLinkTypes = mediatorBag.getPotentialLinkTypes();
		cti.numElements = mediatorBag.getSize();
	    cti.fieldsAvailable = new FieldConstraints( mediatorBag.getAvailableFields() );
		return cti;
	}

	public CorbaTypeInfo[] getCorbaTypeInfos() {
		Enumeration bagTypesE = enumerateMediatorTypeNames();
		// The array length comes from the table size, and each type name adds one entry; for
		// example, three bound bags give an array of three CorbaTypeInfo objects.
		CorbaTypeInfo[] ctis = new CorbaTypeInfo[getNumMediatorTypes()];
		int i = 0;
		while ( bagTypesE.hasMoreElements() ) {
			// Each name comes from the table itself, so the lookup normally succeeds without
			// calling initializeMediatorBags again.
			ctis[i++] = getNewCorbaTypeInfo(getMediatorBag((String)bagTypesE.nextElement()));
		}
		return ctis;
	}
  
  	protected boolean isORBInitialized() {
    	if(orb == null) {
      		return false;
    	}
    	return true;
  	}
  
  	// CorbaTypeManagerOperations methods
  	public CorbaBagIfc getCorbaBagForType(String typeName) throws CorbaDataTypeManagerException {
  
  		// Check the cache
		CorbaBagIfc tieObject = (CorbaBagIfc) tieObjects.get(typeName);
    	// A cache hit returns the object built on an earlier call, even if directMode has changed
    	// since then.
    	if(tieObject != null) {
		  Debug.log("AbstractMediator.getCorbaBagForType - Got tie object from cache");
			return tieObject;
		}
    
		// The object wasn't cached, so create one now.
		AbstractMediatorBag mediatorBag = getMediatorBag(typeName);
		// A type that has no bag even after reinitialising is reported to the CORBA caller as a
		// type manager exception.
		if(mediatorBag==null){
			String err = "Type not implemented by this Corba DSA: " + typeName;
			Debug.log(err);
			throw new CorbaDataTypeManagerException( err );
		}

		Object o;
    	if(!isDirect()) {
			// A CORBA tie can only be activated on an ORB, so this fails until registerWithORB has
			// set the field.
			if (!isORBInitialized()){
				String err = "CORBA DSA Mediator communications attempted but ORB has not bee initialized.  Type accessed: " + typeName;
				Debug.log(err);
				throw new CorbaDataTypeManagerException(err);
			}
      		// _this(orb) activates the tie with the ORB and returns a CORBA object reference for
      		// the bag.
      		o = new CorbaBagIfcPOATie(mediatorBag)._this(orb);
    	} else {
      		o = new CorbaBagIfcDirectTie(mediatorBag);
    	}
    
    	// cache for next access
    	tieObjects.put(typeName, o);
    
    	// done
    	return (CorbaBagIfc) o;
  	}

    /**
     * Registers this eventfeedsource with the Name service and calls CorbaUtil.startOrb()
     */
    public void registerEventFeedSourceWithOrb(String namingContext, String sourceName) throws RespException {

        // This local ORB shadows the field, so registering as an event feed source does not make
        // isORBInitialized return true.
        org.omg.CORBA.ORB orb = CorbaUtil.initOrb();
        IT_NS_Wrapper nsWrapper = null;

        Debug.log("AbstractEventFeedSource.registerEventFeedSourceWithOrb(): Registering with Name Server");
        try {
            nsWrapper = new IT_NS_Wrapper(orb, namingContext);
        }catch(Exception ex) {
            Debug.printStackTrace(ex);
            throw new RespException("Could not register with the Name Server. Exception: " + ex.getMessage());
        }

        Debug.log("AbstractEventFeedSource.registerEventFeedSourceWithOrb(): Initializing Name Server connection");
        try {
            nsWrapper.initialise();
        }catch(Exception ex) {
            Debug.printStackTrace(ex);
            throw new RespException("Could not initialize connection to Naming service. Please check that NS is actually running. Exception: " + ex.getMessage());
        }

        Debug.log("AbstractEventFeedSource.registerEventFeedSourceWithOrb(): Name server initialized");

        // The tie exposes this object through its EventFeedSourceOperations methods (listener
        // registration and lookup) to remote callers.
        EventFeedSourcePOATie efsPoaTie = new EventFeedSourcePOATie(this);
        POA poa = null;
		org.omg.CORBA.Object obj = null;
        try {
            poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
            obj = poa.servant_to_reference(efsPoaTie);
        }catch(Exception ex) {
            Debug.printStackTrace(ex);
            throw new RespException("Could not get reference to the TIE object. Exception: " + ex.getMessage());
        }

        try {
            nsWrapper.registerObject(sourceName, obj);
        }catch(UserException userEx) {
            Debug.printStackTrace(userEx);
            Debug.log("[ Exception registering Source in NamingService. ]");
            throw new RespException("Could not bind to naming service: " + userEx.getMessage());
        }

        Debug.log("AbstractEventFeedSource.registerEventFeedSourceWithOrb(): Registered " + namingContext + "." + sourceName + " in Naming service");

        // The POA is activated only after the name is bound; a failure here or in
        // CorbaUtil.startOrb is reported as a RespException.
        try {
            poa.the_POAManager().activate();
            Debug.log("AbstractEventFeedSource.registerEventFeedSourceWithOrb(): Activated rootpoa");
            CorbaUtil.startOrb();
        }catch(Exception ex) {
            Debug.printStackTrace(ex);
            throw new RespException("Could not activate the POA or failed to start the ORB. Exception: " + ex.getMessage());
        }
    }
}
