// Stand-in for the OpenORB ORB class, which no registry serves: it hands on to the glassfish ORB and
// maps the InitRef.NameService setting (a corbaloc URL) to the naming service's initial reference.
package org.openorb.CORBA;

import java.util.Properties;

public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl {
    static {
        if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null) {
            System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
        }
    }

    protected void set_parameters(String[] args, Properties props) {
        String nameService = props != null ? props.getProperty("InitRef.NameService") : null;
        if (nameService == null) {
            nameService = System.getProperty("InitRef.NameService");
        }
        if (nameService != null) {
            String[] all = new String[args.length + 2];
            System.arraycopy(args, 0, all, 0, args.length);
            all[args.length] = "-ORBInitRef";
            all[args.length + 1] = "NameService=" + nameService;
            args = all;
        }
        super.set_parameters(args, props);
    }
}
