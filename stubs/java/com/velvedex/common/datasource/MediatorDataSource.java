// Stand-in for the event server's class of the same name: where a CORBA DSA type finds its mediator.
package com.velvedex.common.datasource;

public abstract class MediatorDataSource {
}
