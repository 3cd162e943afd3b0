package com.velvedex.response.corbadsa;

import com.velvedex.response.dynamicdsa.AbstractDynamicOrgNode;

/**
 * An org node of a CorbaDSABag, populated from the data a Corba DSA returned.
 */
public class CorbaDSAOrgNode extends AbstractDynamicOrgNode
{
   public void setFromCorbaOrgNodeDataWrapper( CorbaOrgNodeDataWrapper condw )
   {
      setName( condw.getName() );
      String[] varNames = condw.getVarNames();
      for( int i = 0; i < varNames.length; i++ )
         setVar( varNames[i], condw.getVar( varNames[i] ) );
      setIsPopulated();
   }
}
