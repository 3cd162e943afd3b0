package com.velvedex.dsa.precisiondsa;

import com.velvedex.common.util.Debug;
import com.velvedex.response.common.RespException;
import com.velvedex.response.corbadsa.IT_NS_Wrapper;
import com.velvedex.response.dsamediator.AbstractMediator;
import com.velvedex.response.dsamediator.AbstractMediatorConnection;
import com.velvedex.response.server.ResponseServer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Properties;

public class PrecisionMediator extends AbstractMediator {

    /**
     * The following is the default timeout value in milliseconds.
     * To change it, set the property "precisiondsa.latency" in the
     * precisiondsa property file.
     */
    private static String DEFAULT_TIMEOUT = "100000";
    private static PrecisionMediatorConnection _mediatorConnection = null;
    private static boolean _propsLoaded = false;


    /**
     * Starts the mediator as a CORBA server: binds a PrecisionEventFeedSource and the mediator in the
     * naming service, prints the mediator's IOR and serves requests.
     * Arguments: [naming context [mediator name [event feed source name]]].
     */
    public static void main(String[] args) {
        Debug.start(System.out);
        String namingContext = args.length > 0 ? args[0] : "precisiondsa";
        String mediatorName = args.length > 1 ? args[1] : "PrecisionMediator";
        String sourceName = args.length > 2 ? args[2] : "PrecisionEventFeedSource";
        try {
            PrecisionEventFeedSource source = new PrecisionEventFeedSource();
            source.setSourceName(sourceName);
            source.registerEventFeedSourceWithOrb(namingContext, sourceName);
            PrecisionMediator mediator = new PrecisionMediator();
            mediator.registerWithORB("PrecisionMediator", namingContext, mediatorName, false);
            org.omg.CORBA.Object obj = new IT_NS_Wrapper(mediator.getORB(), namingContext).resolveName(mediatorName);
            Debug.println("Mediator IOR: " + mediator.getORB().object_to_string(obj));
            mediator.getORB().run();
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            Debug.println("PrecisionMediator: " + ex.getMessage());
            System.exit(1);
        }
    }

    public PrecisionMediator() throws Exception {
        Debug.println("PrecisionMediator: starting");
        loadProps();
    }

    /**
     * Called from the abstract mediator init method.  This method should
     * create the relevant mediator bags and bind them to the mediator.
     */
    public void initializeMediatorBags() {
        Debug.println("PrecisionMediator.initializeMediatorBags()");
        PrecisionBag pBag = new PrecisionBag(this);
        Debug.println("PrecisionMediator.initializeMediatorBags(): created bag");
        bindMediatorBag(pBag);
    }


    /**
     * This method must resolve the connection details in to a valid connection
     * object.
     *
     * @return The mediator connection object (the one held while it still answers, else a new one)
     */

    public AbstractMediatorConnection getNewConnection() throws Exception {
        return getPrecisionConnection();
    }
    //This method checks to make sure that a connection is still alive
    //If the connection is not alive it clears the stored connection

    public static synchronized boolean checkConnection() {
        Debug.println("Checking Precision Connection");
        String qrySub = "SYSAVIA.3.0.MODEL.QUERY";
        String qryStr = "select * from master.entityByName where EntityName = \"172.16.1.251\";";
        try {
            _mediatorConnection.getRecordsFromQuery(qrySub, qryStr);
        } catch (Exception ex) {
            _mediatorConnection = null;
            return false;
        }
        return true;
    }

    public static synchronized PrecisionMediatorConnection getPrecisionConnection() throws Exception {
        if (_mediatorConnection == null || !checkConnection()) {

            if (_mediatorConnection != null) {
                _mediatorConnection = null;
            }
        } else {
            return _mediatorConnection;
        }


        loadProps();
        String rvaPort = System.getProperty("precisiondsa.rvaport");
        String rvaHost = System.getProperty("precisiondsa.rvahost");

        Debug.println("getNewConnection(): rvaPort = " + rvaPort + "###");
        Debug.println("getNewConnection(): rvaHost = " + rvaHost + "###");
        String domainName = System.getProperty("precisiondsa.domain");

        if ((domainName == null)
                || (domainName.equals(""))) {
            Debug.println("Error: Invalid value for the property \"precisiondsa.domain\" in the props file");
            throw new RespException("Invalid domain name in props file");

        }
        Debug.println("getNewConnection(): domainName is " + domainName);

        String latency = System.getProperty("precisiondsa.latency");
        long timeoutVal;

        try {
            timeoutVal = Long.parseLong(latency);
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            Debug.println("Invalid value for \"precisiondsa.latency\" property");
            throw new RespException("Invalid value for \"precisiondsa.latency\"");
        }
        Debug.println("getNewConnection(): latencyis " + timeoutVal);

        String user = System.getProperty("precisiondsa.userid");

        if ((user == null) || (user.equals(""))) {
            Debug.println("Invalid value for \"precisiondsa.userid\" property");
            throw new RespException("Invalid value for \"precisiondsa.userid\"");
        }
        Debug.println("getNewConnection(): userId is " + user);

        String passwd = System.getProperty("precisiondsa.passwd");

        try {
            PrecisionDsaDebug.println("PrecisionMediator: creating mediator connection object");
            _mediatorConnection = new PrecisionMediatorConnection(rvaPort, rvaHost, domainName, timeoutVal, user, passwd);
            PrecisionDsaDebug.println("PrecisionMediator: creating mediator connection object");
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            throw new RespException("Error creating mediator connection obj");
        }
        return _mediatorConnection;
    }

    /**
     * Used to load the properties from a file.
     *
     * @exception Exception If there is a problem loading the properties.
     */
    private static synchronized void loadProps() throws Exception {
        if (_propsLoaded) {
            return;
        }

        Properties existingProps = System.getProperties();
        String fs = System.getProperty("file.separator");
        String impactBaseDir = System.getProperty("base.directory");
        String dsaBaseDir = impactBaseDir + fs + "dsa" + fs + "precisiondsa";
        Properties newProps = new Properties();
        String propFile = dsaBaseDir + fs + "precisiondsa.properties";
        Debug.println("PrecisionMediator: reading props from file: "
                + propFile);

        try (BufferedInputStream in = new BufferedInputStream(
                new FileInputStream(propFile))) {
            newProps.load(in);
        }

        // Add the new properties to the existing list of properties.
        existingProps.putAll(newProps);
        existingProps.put("base.precisiondsa", dsaBaseDir);
        System.setProperties(existingProps);

        String latency = System.getProperty("precisiondsa.latency");

        if ((latency == null)
                || (latency.equals(""))) {
            System.setProperty("precisiondsa.latency",
                    DEFAULT_TIMEOUT);
        }

        //do this once here so that you dont have to call it again
        String verboseMode = System.getProperty("precisiondsa.verboseMode");
        if ((verboseMode == null) || (verboseMode.equalsIgnoreCase("false"))) {
            PrecisionDsaDebug.DEBUG = false;
        } else {
            PrecisionDsaDebug.DEBUG = true;
        }

        _propsLoaded = true;
    }


    /**
     * Determines the featurecode of this mediator.
     *
     * @return <code>nci_dsamediator_precision</code>
     */
    public String getFeatureCode() {
        PrecisionDsaDebug.println
                ("PrecisionMediator: getFeatureCode returning nci_dsamediator_precision");

        return "nci_dsamediator_precision";
    }


    public String getVersion() {
        PrecisionDsaDebug.println("PrecisionMediator: getVersion returning "
                + ResponseServer.getVersion());

        return ResponseServer.getVersion();
    }


}
