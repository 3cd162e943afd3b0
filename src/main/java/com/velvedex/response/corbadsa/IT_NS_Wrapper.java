package com.velvedex.response.corbadsa;

import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;

/**
 * A naming context of the COS naming service, given by name at construction: objects are bound and
 * looked up in it. initialise() reaches the naming service and creates the context if absent.
 */
public class IT_NS_Wrapper
{
   private ORB orb;
   private String namingContext;
   private NamingContext context;

   public IT_NS_Wrapper( ORB orb_, String namingContext_ )
   {
      orb = orb_;
      namingContext = namingContext_;
   }

   public void initialise() throws UserException
   {
      NamingContextExt root = NamingContextExtHelper.narrow( orb.resolve_initial_references( "NameService" ) );
      NameComponent[] name = new NameComponent[] { new NameComponent( namingContext, "" ) };
      try
      {
         context = root.bind_new_context( name );
      } catch( AlreadyBound ex )
      {
         context = NamingContextHelper.narrow( root.resolve( name ) );
      }
   }

   public void registerObject( String objectName, org.omg.CORBA.Object obj ) throws UserException
   {
      context.rebind( new NameComponent[] { new NameComponent( objectName, "" ) }, obj );
   }

   public org.omg.CORBA.Object resolveName( String objectName ) throws UserException
   {
      if( context == null )
         initialise();
      return context.resolve( new NameComponent[] { new NameComponent( objectName, "" ) } );
   }
}
