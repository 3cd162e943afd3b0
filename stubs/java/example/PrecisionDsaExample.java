/*
 * Stand-in for the event server's part (the host, which cannot be had here), as a short example: it
 * sets up a type whose bag is a CorbaDSABag reaching the Precision DSA, prints the org nodes a filter
 * gives, then registers an EventFeedListener with the DSA's event feed source, sets the source running
 * and prints the events.
 *
 * Usage:
 *   direct FILTER                                             the mediator in this process
 *   ns NSHOST NSPORT CONTEXT MEDIATOR SOURCE FILTER           over CORBA, through the naming service
 *                                                             (the ORB set up as CorbaDSABag sets it up)
 *   ior IORFILE FILTER                                        over CORBA, through an IOR file (no events)
 */
package example;

import com.velvedex.common.datasource.CorbaMediatorDataSource;
import com.velvedex.common.datasource.DirectMediatorDataSource;
import com.velvedex.common.datasource.MediatorDataSource;
import com.velvedex.common.util.SizedEnumerationIfc;
import com.velvedex.dsa.precisiondsa.PrecisionBag;
import com.velvedex.dsa.precisiondsa.PrecisionEventFeedSource;
import com.velvedex.response.broker.api.EventFeedListener;
import com.velvedex.response.broker.api.EventFeedListenerHelper;
import com.velvedex.response.broker.api.EventFeedListenerPOATie;
import com.velvedex.response.broker.api.EventFeedSource;
import com.velvedex.response.broker.api.EventFeedSourceHelper;
import com.velvedex.response.corbadsa.CorbaDSABag;
import com.velvedex.response.corbadsa.CorbaDSAOrgNode;
import com.velvedex.response.corbadsa.CorbaDSAOrgNodeBagCustomization;
import com.velvedex.response.corbadsa.CorbaUtil;
import com.velvedex.response.corbadsa.FieldValuePair;
import com.velvedex.response.corbadsa.IT_NS_Wrapper;
import com.velvedex.response.dblayer.OrgNode;
import com.velvedex.response.dblayer.Type;
import com.velvedex.response.server.ObjectRetriever;

import java.io.PrintStream;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class PrecisionDsaExample extends org.omg.CORBA.LocalObject implements EventFeedListener {
    public static final String MEDIATOR_CLASS = "com.velvedex.dsa.precisiondsa.PrecisionMediator";

    private final PrintStream out;

    public PrecisionDsaExample(PrintStream out) {
        this.out = out;
    }

    /** Sets up a type whose bag is a CorbaDSABag for the DSA's Precision type, reached through ds. */
    public static CorbaDSABag setUpType(String typeName, int typeNum, MediatorDataSource ds, int queryCacheInvalidation) {
        CorbaDSAOrgNodeBagCustomization cust = new CorbaDSAOrgNodeBagCustomization(PrecisionBag.PRECISION_TYPE, ds);
        Type type = new Type(typeName, typeNum, cust, queryCacheInvalidation);
        CorbaDSABag bag = new CorbaDSABag();
        type.addOrgNodeBag(CorbaDSAOrgNode.class.getName(), bag);
        ObjectRetriever.getTypeList().addType(type);
        return bag;
    }

    public void printOrgNodes(CorbaDSABag bag, String filter) throws Exception {
        SizedEnumerationIfc nodes = bag.enumerateAllOrgNodes(filter);
        out.println(nodes.size() + " org nodes for " + filter);
        while (nodes.hasMoreElements()) {
            OrgNode node = (OrgNode) nodes.nextElement();
            out.println("OrgNode " + node.getName());
            String[] names = node.getAttributeNames();
            for (int i = 0; i < names.length; i++) {
                out.println("  " + names[i] + " = " + node.getVar(names[i]));
            }
        }
    }

    public void rcvEvent(FieldValuePair[] pairs, boolean isNew) {
        out.println("Event:");
        for (int i = 0; i < pairs.length; i++) {
            out.println("  " + pairs[i].fieldName + " = " + pairs[i].value.dataValueString());
        }
    }

    /** Registers this example as a listener of a source reached through the naming service. */
    public void listenOverCorba(ORB orb, String context, String sourceName) throws Exception {
        EventFeedSource source = EventFeedSourceHelper.narrow(new IT_NS_Wrapper(orb, context).resolveName(sourceName));
        POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        EventFeedListener listener = EventFeedListenerHelper.narrow(
            poa.servant_to_reference(new EventFeedListenerPOATie(this)));
        source.registerEventFeedListener(listener, "example", "");
        source.setRunning(true);
    }

    public static void main(String[] args) throws Exception {
        PrecisionDsaExample example = new PrecisionDsaExample(System.out);
        if (args.length == 2 && args[0].equals("direct")) {
            CorbaDSABag bag = setUpType("Precision", 1, new DirectMediatorDataSource(MEDIATOR_CLASS), 60);
            example.printOrgNodes(bag, args[1]);
            PrecisionEventFeedSource source = new PrecisionEventFeedSource();
            source.registerEventFeedListener(example, "example", "");
            source.setRunning(true);
        } else if (args.length == 7 && args[0].equals("ns")) {
            CorbaDSABag bag = setUpType("Precision", 1,
                new CorbaMediatorDataSource(args[1], args[2], args[3], args[4], null), 60);
            example.printOrgNodes(bag, args[6]);
            example.listenOverCorba(CorbaUtil.initOrb(), args[3], args[5]);
        } else if (args.length == 3 && args[0].equals("ior")) {
            CorbaDSABag bag = setUpType("Precision", 1, new CorbaMediatorDataSource(null, null, null, null, args[1]), 60);
            example.printOrgNodes(bag, args[2]);
            System.exit(0);
        } else {
            System.err.println("Usage: direct FILTER | ns NSHOST NSPORT CONTEXT MEDIATOR SOURCE FILTER | ior IORFILE FILTER");
            System.exit(2);
        }
        System.out.println("Waiting for events (Ctrl-C ends)");
        Thread.currentThread().join();
    }
}
