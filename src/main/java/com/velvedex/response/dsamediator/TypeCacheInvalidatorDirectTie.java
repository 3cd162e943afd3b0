package com.velvedex.response.dsamediator;

import com.velvedex.response.corbadsa.TypeCacheInvalidator;
import com.velvedex.response.corbadsa.TypeCacheInvalidatorOperations;

/**
 * A TypeCacheInvalidator in this process (direct mode, no ORB).
 */
public class TypeCacheInvalidatorDirectTie extends org.omg.CORBA.LocalObject implements TypeCacheInvalidator {
	public TypeCacheInvalidatorDirectTie(TypeCacheInvalidatorOperations delegate_) {
	}
}
