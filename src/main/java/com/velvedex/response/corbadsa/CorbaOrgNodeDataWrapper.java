/*
 * Converts between a CorbaOrgNodeData and an editable form holding its identifier parts and a map
 * of field values as strings. The map keeps insertion order, so getCorbaOrgNodeData writes fields
 * in the order they were first added; setting a name again replaces its value but keeps its place.
 */
package com.velvedex.response.corbadsa;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and builds a CorbaOrgNodeData: its type, name, key and vars (held as strings).
 */
public class CorbaOrgNodeDataWrapper
{
   private String typeName;
   private String name;
   private String key;
   private Map vars = new LinkedHashMap();

   public CorbaOrgNodeDataWrapper( CorbaOrgNodeData cond )
   {
      // The identifier's display name becomes name; each field value is kept in its string form.
      this( cond.orgNodeIdentifier.typeName, cond.orgNodeIdentifier.displayName, cond.orgNodeIdentifier.key );
      for( int i = 0; i < cond.fields.length; i++ )
         vars.put( cond.fields[i].fieldName, cond.fields[i].value.dataValueString() );
   }

   public CorbaOrgNodeDataWrapper( String typeName_, String name_, String key_ )
   {
      typeName = typeName_;
      name = name_;
      key = key_;
   }

   public String getType()
   {
      return typeName;
   }

   public String getName()
   {
      return name;
   }

   public String getKey()
   {
      return key;
   }

   public String[] getVarNames()
   {
      return (String[]) vars.keySet().toArray( new String[0] );
   }

   public String getVar( String varName )
   {
      return (String) vars.get( varName );
   }

   public void setVar( String varName, Object value )
   {
      // setVar never stores null; for example Integer 5 is stored as "5".
      vars.put( varName, value == null ? "" : value.toString() );
   }

   public CorbaOrgNodeData getCorbaOrgNodeData()
   {
      FieldValuePair[] pairs = new FieldValuePair[ vars.size() ];
      Iterator names = vars.keySet().iterator();
      for( int i = 0; names.hasNext(); i++ )
      {
         String varName = (String) names.next();
         DataValue dv = new DataValue();
         dv.dataValueString( (String) vars.get( varName ) );
         pairs[i] = new FieldValuePair( varName, dv );
      }
      // The identifier takes name, key and type in that order.
      return new CorbaOrgNodeData( new CorbaOrgNodeIdentifier( name, key, typeName ), pairs );
   }
}
