// Stand-in for the event server's class of the same name: a mediator reached over CORBA, through the
// naming service (host, port, context, object name) or through an IOR file.
package com.velvedex.common.datasource;

public class CorbaMediatorDataSource extends MediatorDataSource {
    private final String nsHost;
    private final String nsPort;
    private final String nameServerContext;
    private final String nameServerObjectName;
    private final String iorFileLocation;

    public CorbaMediatorDataSource(String nsHost, String nsPort, String nameServerContext,
            String nameServerObjectName, String iorFileLocation) {
        this.nsHost = nsHost;
        this.nsPort = nsPort;
        this.nameServerContext = nameServerContext;
        this.nameServerObjectName = nameServerObjectName;
        this.iorFileLocation = iorFileLocation;
    }

    public String getNSHost() {
        return nsHost;
    }

    public String getNSPort() {
        return nsPort;
    }

    public String getNameServerContext() {
        return nameServerContext;
    }

    public String getNameServerObjectName() {
        return nameServerObjectName;
    }

    public String getIORFileLocation() {
        return iorFileLocation;
    }
}
