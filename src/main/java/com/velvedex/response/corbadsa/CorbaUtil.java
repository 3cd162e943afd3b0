package com.velvedex.response.corbadsa;

import com.velvedex.common.util.Debug;
import com.velvedex.response.common.RespException;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * The ORB of a Corba DSA server. Its settings (ORB classes, naming service host and port) come from
 * corbadsa.properties on the class path; a system property of the same name overrides one.
 */
public class CorbaUtil
{
   private static ORB orb;

   public static Properties getOrbSystemProperties() throws java.io.IOException
   {
      Properties fileProps = new Properties();
      InputStream in = CorbaUtil.class.getResourceAsStream( "/corbadsa.properties" );
      try
      {
         fileProps.load( in );
      } finally
      {
         in.close();
      }
      Properties orbProps = new Properties();
      Enumeration names = fileProps.propertyNames();
      while( names.hasMoreElements() )
      {
         String name = (String) names.nextElement();
         orbProps.setProperty( name, System.getProperty( name, fileProps.getProperty( name ) ) );
      }
      return orbProps;
   }

   /** The ORB, set up from the ORB settings on first use. */
   public static synchronized ORB initOrb() throws RespException
   {
      if( orb == null )
      {
         try
         {
            Properties sysProps = System.getProperties();
            sysProps.putAll( getOrbSystemProperties() );
            System.setProperties( sysProps );
         } catch( java.io.IOException ex )
         {
            throw new RespException( "Could not read the ORB settings: " + ex.getMessage() );
         }
         orb = ORB.init( new String[0], null );
      }
      return orb;
   }

   /** Runs the ORB in a thread of its own. */
   public static void startOrb()
   {
      final ORB runOrb = orb;
      Thread t = new Thread( "CorbaUtil.startOrb" )
      {
         public void run()
         {
            Debug.log( "CorbaUtil: ORB running" );
            runOrb.run();
         }
      };
      t.start();
   }
}
