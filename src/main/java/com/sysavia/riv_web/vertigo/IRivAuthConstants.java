/*
 * Shared names for the authorisation data store: the data node, its tables, the record fields and
 * the permission actions, plus the bounds of the ranking scale. Any class that needs these names
 * can implement the interface and use the constants directly.
 */
package com.sysavia.riv_web.vertigo;

/*
 Rendezvous Authorisation Constants

 This interface is used within the library for the internal
 definition of all Authorisation definitions and structures.

*/



public interface IRivAuthConstants
{
  /*
     Rendezvous Authorisation Database Constants
  */
  /*
      Data node names
  */
  String  RAC_DN_AUTH = "auth";                   /* Auth data node name */
  /*
      Table names
  */
  String  RAC_TN_USERS = "users";                 /* User data table name */
  /**
   * Table names are plain lower-case or camel-case strings, separate from the m_ field names
   * below.
   */
  String  RAC_TN_PROFILES  = "profiles";          /* Profile data table name */
  String  RAC_TN_CONTACTINFO       = "contactInfo";        /* Contact information data table name */
  String  RAC_TN_APPLICATIONS = "applications";   /* Application data table name */

  /*
      Field names
  */
  String  RAC_FN_ACTN = "ActionType";             /* Action type attribute name */

  /**
   * Field names carry an m_ prefix. These cover identity, credentials, lock state, profile links
   * and application actions.
   */
  String  RAC_FN_USERID = "m_UserID";             /* User ID attribute name */
  String  RAC_FN_NAME = "m_Name";                 /* Name attribute name */
  String  RAC_FN_PASSWORD = "m_Password";         /* Password attribute name */
  String  RAC_FN_DESCRIPTION = "m_Description";   /* Description attribute name */
  String  RAC_FN_LOCKED = "m_Locked";             /* Locked attribute name */
  String  RAC_FN_PROFILE  = "m_ProfileID";        /* Profile ID attribute name */
  String  RAC_FN_RANK = "m_Ranking";              /* Ranking attribute name */
  String  RAC_FN_PERMISSIONS = "m_Permissions";   /* Permissions attribute name */
  String  RAC_FN_APPID = "m_AppID";               /* Application ID attribute name */
  String  RAC_FN_ACTIONS = "m_Actions";           /* Actions attribute name */

  /**
   * Contact detail field names.
   */
  String  RAC_FN_TITLE = "m_Title";               /* Title attribute name */
  String  RAC_FN_ORGANISATION = "m_Organisation"; /* Organisation attribute name */
  String  RAC_FN_LOCATION = "m_Location";         /* Location attribute name */
  String  RAC_FN_PHONE = "m_Phone";               /* Phone attribute name */
  String  RAC_FN_EMAIL = "m_EmailAddress";        /* E-mail address attribute name */
  String  RAC_FN_PAGER = "m_PagerNumber";         /* Pager number attribute name */

  /*
    Common sets of names and numbers...
  */
  int   RAC_RANK_LOWEST = 50;
  /**
   * The highest rank is given the smaller number, 0, and the lowest rank 50.
   */
  int   RAC_RANK_HIGHEST = 0;

  /**
   * Action strings used as permission values. Read-write and read-only are distinct strings.
   */
  String  RAC_ACT_READWRITE = "OQLReadWrite";     /* Read write permission */
  String  RAC_ACT_READ = "OQLRead";               /* Read permission */


}
