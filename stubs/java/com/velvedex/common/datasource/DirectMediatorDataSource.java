// Stand-in for the event server's class of the same name: a mediator loaded into the server by class name.
package com.velvedex.common.datasource;

public class DirectMediatorDataSource extends MediatorDataSource {
    private final String directMediatorClassName;

    public DirectMediatorDataSource(String directMediatorClassName) {
        this.directMediatorClassName = directMediatorClassName;
    }

    public String getDirectMediatorClassName() {
        return directMediatorClassName;
    }
}
