/*
 * Lets a CorbaTypeManagerOperations object be used as a CorbaTypeManager in the same process
 * without an ORB, with both calls forwarded unchanged to one delegate.
 */
package com.velvedex.response.dsamediator;

import com.velvedex.response.corbadsa.CorbaBagIfc;
import com.velvedex.response.corbadsa.CorbaTypeInfo;
import com.velvedex.response.corbadsa.CorbaTypeManager;
import com.velvedex.response.corbadsa.CorbaTypeManagerOperations;
import com.velvedex.response.corbadsa.CorbaTypeManagerPackage.CorbaDataTypeManagerException;

/**
 * A CorbaTypeManager that calls its operations object in this process (direct mode, no ORB).
 */
public class CorbaTypeManagerDirectTie extends org.omg.CORBA.LocalObject implements CorbaTypeManager {
	private CorbaTypeManagerOperations delegate;

	public CorbaTypeManagerDirectTie(CorbaTypeManagerOperations delegate_) {
		delegate = delegate_;
	}

	/**
	 * The bag is returned exactly as the delegate gives it and is not wrapped here.
	 */
	public CorbaBagIfc getCorbaBagForType(String typeName) throws CorbaDataTypeManagerException {
		return delegate.getCorbaBagForType(typeName);
	}

	public CorbaTypeInfo[] getCorbaTypeInfos() {
		return delegate.getCorbaTypeInfos();
	}
}
