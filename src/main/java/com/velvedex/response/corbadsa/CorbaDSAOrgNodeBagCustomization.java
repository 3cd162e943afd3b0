package com.velvedex.response.corbadsa;

import com.velvedex.common.datasource.DirectMediatorDataSource;
import com.velvedex.common.datasource.MediatorDataSource;

/**
 * The customization of a CorbaDSABag: the type name in the Corba DSA and the MediatorDataSource
 * that says how the DSA is reached (direct or over CORBA).
 */
public class CorbaDSAOrgNodeBagCustomization
{
   private String corbaDSATypeName;
   private MediatorDataSource mediatorDataSource;

   public CorbaDSAOrgNodeBagCustomization( String corbaDSATypeName_, MediatorDataSource mediatorDataSource_ )
   {
      corbaDSATypeName = corbaDSATypeName_;
      mediatorDataSource = mediatorDataSource_;
   }

   public String getCorbaDSATypeName()
   {
      return corbaDSATypeName;
   }

   public MediatorDataSource getMediatorDataSource()
   {
      return mediatorDataSource;
   }

   public boolean isDirect()
   {
      return mediatorDataSource instanceof DirectMediatorDataSource;
   }

   /** The type configured for org nodes of another Corba DSA type: the type of the same name. */
   public String getImpactTypeForCorbaLinkType( String corbaTypeName )
   {
      return corbaTypeName;
   }
}
