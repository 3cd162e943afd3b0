package com.velvedex.response.corbadsa;

/**
 * The cache invalidator a CorbaDSABag registers with its Corba DSA, for the type of that number.
 */
public class ImpactTypeCacheInvalidator implements TypeCacheInvalidatorOperations
{
   private int typeNum;

   public ImpactTypeCacheInvalidator( int typeNum_ )
   {
      typeNum = typeNum_;
   }
}
