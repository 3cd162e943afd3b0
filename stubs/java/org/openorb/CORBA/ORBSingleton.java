// Stand-in for the OpenORB singleton ORB class, which no registry serves: the glassfish one.
package org.openorb.CORBA;

public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton {
}
