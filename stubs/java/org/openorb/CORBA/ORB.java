// Stand-in for the OpenORB ORB class, which no registry serves: it hands on to the glassfish ORB,
// maps the InitRef.NameService setting (a corbaloc URL) to the naming service's initial reference,
// and gives a servant's _this() its own reference also while another servant's request runs.
package org.openorb.CORBA;

import java.util.Properties;

import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.portable.Delegate;

public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl {
    static {
        // Unlike OpenORB's own ORB, loading this class sets a glassfish gmbal system property, and
        // only when it is not set already, so a value given at startup is kept.
        if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null) {
            System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
        }
    }

    protected void set_parameters(String[] args, Properties props) {
        String nameService = System.getProperty("InitRef.NameService");
        if (nameService != null) {
            String[] all = new String[args.length + 2];
            System.arraycopy(args, 0, all, 0, args.length);
            all[args.length] = "-ORBInitRef";
            all[args.length + 1] = "NameService=" + nameService;
            args = all;
        }
        super.set_parameters(args, props);
    }

    public void set_delegate(java.lang.Object servant) {
        super.set_delegate(servant);
        final Servant s = (Servant) servant;
        final Delegate d = s._get_delegate();
        s._set_delegate(new Delegate() {
            public org.omg.CORBA.ORB orb(Servant self) {
                return d.orb(self);
            }

            public org.omg.CORBA.Object this_object(Servant self) {
                try {
                    return d.default_POA(self).servant_to_reference(self);
                } catch (UserException ex) {
                    throw new OBJ_ADAPTER(ex.toString());
                }
            }

            public POA poa(Servant self) {
                return d.poa(self);
            }

            public byte[] object_id(Servant self) {
                return d.object_id(self);
            }

            public POA default_POA(Servant self) {
                return d.default_POA(self);
            }

            public boolean is_a(Servant self, String repositoryId) {
                return d.is_a(self, repositoryId);
            }

            public boolean non_existent(Servant self) {
                return d.non_existent(self);
            }

            public org.omg.CORBA.Object get_interface_def(Servant self) {
                return d.get_interface_def(self);
            }
        });
    }
}
