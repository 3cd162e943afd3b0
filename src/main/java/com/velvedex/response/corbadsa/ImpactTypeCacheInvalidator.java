package com.velvedex.response.corbadsa;

/**
 * The cache invalidator a CorbaDSABag registers with its Corba DSA, for the type of that number.
 */
public class ImpactTypeCacheInvalidator implements TypeCacheInvalidatorOperations
{
   public ImpactTypeCacheInvalidator( int typeNum_ )
   {
   }
}
