/*
 * Lets a CorbaBagIfcOperations object be used as a CorbaBagIfc in the same process without an ORB.
 * Extending LocalObject makes it a CORBA reference that is never marshalled, and each interface
 * method passes its arguments to the one delegate and returns the delegate's result. A
 * CorbaDataSourceException from the delegate passes through unchanged.
 */
package com.velvedex.response.dsamediator;

import com.velvedex.response.corbadsa.CorbaBagIfc;
import com.velvedex.response.corbadsa.CorbaBagIfcOperations;
import com.velvedex.response.corbadsa.CorbaBagIfcPackage.CorbaDataSourceException;
import com.velvedex.response.corbadsa.CorbaOrgNodeData;
import com.velvedex.response.corbadsa.CorbaOrgNodeIdentifier;
import com.velvedex.response.corbadsa.FieldConstraints;
import com.velvedex.response.corbadsa.TypeCacheInvalidator;

/**
 * A CorbaBagIfc that calls its operations object in this process (direct mode, no ORB).
 */
public class CorbaBagIfcDirectTie extends org.omg.CORBA.LocalObject implements CorbaBagIfc {
	/**
	 * Set once by the constructor and never replaced, so every call on this object reaches the
	 * same operations object.
	 */
	private CorbaBagIfcOperations delegate;

	public CorbaBagIfcDirectTie(CorbaBagIfcOperations delegate_) {
		delegate = delegate_;
	}

	public CorbaOrgNodeIdentifier[] getOrgNodeIdentifiers(String filter) throws CorbaDataSourceException {
		return delegate.getOrgNodeIdentifiers(filter);
	}

	public CorbaOrgNodeData[] getOrgNodeDatasFromFilter(String filter, FieldConstraints fieldConstraints) throws CorbaDataSourceException {
		return delegate.getOrgNodeDatasFromFilter(filter, fieldConstraints);
	}

	public int getSize() throws CorbaDataSourceException {
		return delegate.getSize();
	}

	public CorbaOrgNodeData addOrgNode(CorbaOrgNodeData orgNodeData) throws CorbaDataSourceException {
		return delegate.addOrgNode(orgNodeData);
	}

	public void registerCacheInvalidator(TypeCacheInvalidator invalidator) throws CorbaDataSourceException {
		delegate.registerCacheInvalidator(invalidator);
	}
}
