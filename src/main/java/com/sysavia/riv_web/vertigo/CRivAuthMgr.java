package com.sysavia.riv_web.vertigo;

import java.util.Collection;
import java.util.Hashtable;

//----------------------------------------------------------------------------
//----------------------------------------------------------------------------
//	CRivAuthMgr CLASS
//----------------------------------------------------------------------------
//----------------------------------------------------------------------------

/**
 * This class is responsible for client side operations of the riv_auth
 * process. It maintains a local view of the riv.Authorisation Database.
 *
 */
public class CRivAuthMgr
{

//----------------------------------------------------------------------------
//	MEMBER VARIABLES
//----------------------------------------------------------------------------

	private CRivClient							m_Client;
	private RAMRecordListener					m_AuthQueryHandler;
	private CRivRvDataHandler					m_AuthLstnrHandler;
	private Hashtable							m_Users;
	private Hashtable							m_Profiles;
	private Hashtable							m_ContactInfo;
	private String								m_UserID;
	private String								m_Passwd;
	int											m_UserStatus;

	private static final int					RAM_USER_REC			= 0;
	private static final int					RAM_PROFILE_REC			= 1;
	private static final int					RAM_CONTACT_REC			= 2;
	private static final int					RAM_UNDEFINED_REC		= -1;

	//! Constant describing undefined user status
	public static final int		RIV_AUTH_USRSTAT_UNDEFINED	= 0;

	//! Constant defining unknown user status
	public static final int		RIV_AUTH_USRSTAT_UNKNOWN	= 1;

	//! Constant defining bad password user status
	public static final int		RIV_AUTH_USRSTAT_BADPASS	= 2;

	//! Constant defining authorised user status
	public static final int		RIV_AUTH_USRSTAT_AUTHORISED	= 3;

	//! Constant defining no profile user status
	public static final int		RIV_AUTH_USRSTAT_NOPROFILE	= 4;

	//! Constant defining locked user status
	public static final int		RIV_AUTH_USRSTAT_LOCKED		= 5;

//----------------------------------------------------------------------------
//	CONSTRUCTORS
//----------------------------------------------------------------------------

	/**
	 * Construct a RAM manager given a successfully initialised client interface.
	 * The client supplies access to transports and token manager, and interface
	 * management.
	 * @param client Initialised client connection instance.
	 */
    public CRivAuthMgr(CRivClient client)
	{
		m_Client = client;

		m_AuthQueryHandler = new RAMRecordListener();
		m_AuthLstnrHandler = new CRivRvDataHandler(new RAMRecordListener());

		// create hashtables to hold user and profile info

		m_Users = new Hashtable();
		m_Profiles = new Hashtable();

		// Listen for any changes to auth. riv_auth sends updates on the
		// notify tag; they may concern any user affected by a change to auth.

		int ok = m_Client.rcAddService("SYSAVIA.3.0.AUTH.NOTIFY",
										m_AuthLstnrHandler);

		if (ok != 1) {
			CRivException err = new CRivException(ok,
					"CRivAuthMgr(CRivClient): failed to add listener for updates from riv_auth");
			err.rePrintErrorMessage(true);
		} else {
			m_AuthLstnrHandler.rrdhStartThread();
		}

		// Query riv_auth for the user data in auth.users and the profile data
		// in auth.profiles. Each query blocks until it completes.

		// Build a query string for the entire 'users' relation in auth
		StringBuffer qryBuff = new StringBuffer("select * from ");
		qryBuff.append("auth");
		qryBuff.append('.');
		qryBuff.append("users");
		qryBuff.append(';');

		int doneOK = ramQueryAuth(qryBuff.toString(),
						"CRivAuthMgr", "", m_AuthQueryHandler);

		if (doneOK == CRivRvDataHandler.RRDH_TIMED_OUT) {
			throw new CRivException(CRivException.RV_LISTENER_TIMEOUT, "Timed out on query to " +
					"riv_auth to obtain user data from auth.users");
		}

		// Build a query string for the entire 'profiles' relation in auth
		qryBuff.setLength(0);
		qryBuff.append("select * from ");
		qryBuff.append("auth");
		qryBuff.append('.');
		qryBuff.append("profiles");
		qryBuff.append(';');

		doneOK = ramQueryAuth(qryBuff.toString(), "CRivAuthMgr",
								"", m_AuthQueryHandler);

		if (doneOK == CRivRvDataHandler.RRDH_TIMED_OUT) {
			throw new CRivException(CRivException.RV_LISTENER_TIMEOUT, "Timed out on query to " +
					"riv_auth to obtain profile data from auth.profiles");
		}
	} //end CRivAuthMgr(CRivClient)


//----------------------------------------------------------------------------
//	CRivAuthMgr -- PRIVATE METHODS
//----------------------------------------------------------------------------

	/**
	 * Download contact information from riv_auth. This includes email
	 * addresses and other information. Contact information will only
	 * ever be downloaded from riv_auth if it is actually requested.
	 */
	private void ramDownloadContactInfo() throws CRivException
	{

		// Build a query string for the entire 'contactInfo' relation in auth
		StringBuffer qryBuff = new StringBuffer("select * from ");
		qryBuff.append("auth");
		qryBuff.append('.');
		qryBuff.append("contactInfo");
		qryBuff.append(';');

		RAMContactInfoListener contactInfoHandler = new RAMContactInfoListener();

		int doneOK = ramQueryAuth(qryBuff.toString(),
						"CRivAuthMgr", "", contactInfoHandler);

		if (doneOK == CRivRvDataHandler.RRDH_TIMED_OUT) {
			throw new CRivException(CRivException.RV_LISTENER_TIMEOUT, "Timed out on query to " +
					"riv_auth to obtain contact information from auth.contactInfo");
		}

	}

//----------------------------------------------------------------------------
//	CRivAuthMgr -- PUBLIC METHODS
//----------------------------------------------------------------------------

	/**
	 * Get last User ID supplied to riv_auth.
	 */
	public String getRAMUserID()
	{
		return m_UserID;
	}

	/**
	 * Assign a new user ID to outgoing auth. messages.
	 */
	public void setRAMUserID(String userID)
	{
		if (userID == null) {
			throw new CRivException(CRivException.NULL_POINTER_REF, "A non-null user ID must be supplied");
		}

		m_UserID = userID;
	}

	/**
	 * Get last password supplied to riv_auth.
	 */
	public String getRAMPassword()
	{
		return m_Passwd;
	}

	/**
	 * Assign a new (encrypted) password to outgoing auth. messages.
	 */
	public void setRAMPassword(String password)
	{
		if (password == null) {
			throw new CRivException(CRivException.NULL_POINTER_REF, "A non-null password must be supplied");
		}

		m_Passwd = ramEncryptString(password);
	}

	/**
	 * Login a user to riv_auth and return result of login. This method should
	 * be called before calling any others. The class will be unusable for
	 * the purpose of requesting authority until the user has been valided by auth.
	 * @param userID Name of new user on system
	 * @param password New user's password
	 * @return Integer indicating status of login. Can be one of:
	 * <ul>
	 *	<li>RIV_AUTH_USRSTAT_UNKNOWN</li>
	 *	<li>RIV_AUTH_USRSTAT_BADPASS</li>
	 *	<li>RIV_AUTH_USRSTAT_AUTHORISED</li>
	 *	<li>RIV_AUTH_USRSTAT_NOPROFILE</li>
	 *	<li>RIV_AUTH_USRSTAT_LOCKED</li>
	 * </ul>
	 */
	public int ramLoginUser(String userID, String password)
	{
		m_UserID = userID;
		m_UserStatus = RIV_AUTH_USRSTAT_UNDEFINED;
		m_Passwd = ramEncryptString(password);

		ramQueryAuth(null, m_UserID, m_Passwd, m_AuthQueryHandler);

		return m_UserStatus;
	}

	/**
	 * Login a user to riv_auth and return result of login. This method should
	 * be called before calling any others. The class will be unusable for
	 * the purpose of requesting authority until the user has been valided by auth.
	 * @param userID Name of new user on system
	 * @param password New user's password
	 * @param encrypted Boolean indicating whether an encrypted password is supplied
	 * @return Integer indicating status of login. Can be one of:
	 * <ul>
	 *	<li>RIV_AUTH_USRSTAT_UNKNOWN</li>
	 *	<li>RIV_AUTH_USRSTAT_BADPASS</li>
	 *	<li>RIV_AUTH_USRSTAT_AUTHORISED</li>
	 *	<li>RIV_AUTH_USRSTAT_NOPROFILE</li>
	 *	<li>RIV_AUTH_USRSTAT_LOCKED</li>
	 * </ul>
	 */
	public int ramLoginUser(String userID, String password, boolean encrypted)
	{
		m_UserID = userID;
		m_UserStatus = RIV_AUTH_USRSTAT_UNDEFINED;

		String unencPasswd = new String(password);

		if (encrypted)
		{
			m_Passwd = unencPasswd;
		}
		else
		{
			m_Passwd = ramEncryptString(unencPasswd);
		}

		ramQueryAuth(null, m_UserID, m_Passwd, m_AuthQueryHandler);

		return m_UserStatus;
	}

	/**
	 * Performs a one way encryption upon a string. This is used to produce
	 * the password required in order to access authorisation information
	 * via riv_auth.
	 */
    public String ramEncryptString(String str)
	{
		String encStr = CRivCryptograph.rcCryptOneWay(str);
        return encStr;
    }

	/**
	 * Get the underlying CRivClient to this RAM Manager.
	 */
	public CRivClient getRAMClient()
	{
		return m_Client;
	}

	/**
	 * Get an array of profiles currently held in the client's cache.
	 * @return <strong>CRivRecord[]</strong> Array of Riv Records
	 */
	public CRivRecord[] getRAMProfList()
	{
		Collection col = m_Profiles.values();
		CRivRecord[] profList = null;

		try {
			profList = (CRivRecord[])col.toArray(new CRivRecord[m_Profiles.size()]);
		} catch (java.lang.ArrayStoreException e) {
			System.err.println("ArrayStoreException returning null list");
		}

		return profList;
	}

	/**
	 * Get an array of users currently held in the client's cache.
	 * @return <strong>CRivRecord[]</strong> Array of Riv Records
	 */
	public CRivRecord[] getRAMUserList()
	{
		Collection col = m_Users.values();
		CRivRecord[] userList = null;

		try {
			userList = (CRivRecord[])col.toArray(new CRivRecord[m_Users.size()]);
		} catch (java.lang.ArrayStoreException e) {
			System.err.println("ArrayStoreException returning null list");
		}

		return userList;
	}

	/**
	 * Send a query string to riv_auth for execution. (NO cached info is used
	 * for query execution and process blocks until completed or error state.)
	 * This allows a level of direct contact with the underlying riv_auth database.
	 * <br>N.B. Any query must be specified exactly with the name and domain of
	 * the relation being queried.
	 * @param qryString Query string to send to riv_auth
	 * @param username User name to supply in the request
	 * @param password Encrypted password to supply in request
	 * @param authListener IRivRecordListener Interface returned to client. (Class must implement)
	 * @return int Status of the query handler once the query has finished.
	 */
	public int ramQueryAuth(String qryString, String username, String password,
													IRivRecordListener authListener)
	{
		CRivRecord record = new CRivRecord();
		record.rrAddValue(new CRivAtom("RivAuthUserName"), new CRivAtom(username));
		record.rrAddValue(new CRivAtom("RivAuthPassword"), new CRivAtom(password));

		if (qryString != null)
		{
			record.rrAddValue(new CRivAtom("RivAuthQuery"), new CRivAtom(qryString));
		}

		byte[] authPkt = record.rrEncode();

		CRivRvDataHandler queryHandler = new CRivRvDataHandler(authListener);
		int rc = m_Client.rcTimedSend("SYSAVIA.3.0.AUTH.QUERY", authPkt, m_Client.getRCTimeOut(), queryHandler);

		if (rc != 1) {
			throw new CRivException(rc);
		}

		// Simple block to allow a reply to come back from auth
		queryHandler.rrdhStartThread();

		while (queryHandler.getRRDHStatus() == CRivRvDataHandler.RRDH_UNKNOWN) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}

		queryHandler.rrdhCancelListener();
		queryHandler.rrdhStopThread();

		return queryHandler.getRRDHStatus();

	} // end ramQueryAuth()

	/**
	 * Get a String representation of the RAM manager class. This returns a
	 * string representation of the users, contact information (if loaded)
	 * and profiles stored in the cache.
	 * @return String
	 */
	public String toString()
	{
		StringBuffer strBuff = new StringBuffer("CRivAuthMgr - ");

		strBuff.append("User records :\n");
		strBuff.append(m_Users.toString());

		if (m_ContactInfo != null) {
			strBuff.append("Contact Information records :\n");
			strBuff.append(m_ContactInfo.toString());
		}

		strBuff.append("\nProfile records : \n");
		strBuff.append(m_Profiles.toString());

		return strBuff.toString();

	} //end toString()

	/**
	 * Get authority field in profile stored in cache. (This will not make a
	 * call to riv_auth). The desired fields can be specified by the application
	 * config process.
	 * <br>N.B. For local look-ups, the names of fields must exactly match those
	 * in the auth. schema. (No auth. category is needed.)
	 * @param profile Name of profile to search for
	 * @param field Field name to find current value for
	 * @return Atom stored in specified field.
	 */
	public CRivAtom getRAMProfField(String profile, String field)
	{
		CRivAtom atom = null;

		if (profile != null)
		{
			CRivRecord rec = (CRivRecord)m_Profiles.get(profile);

			if (rec != null)
			{
				atom = rec.getRRValueOf(field);
			}
		}

		return atom;
	}

	/**
	 * Get authority field in user stored in cache. (This will not make a
	 * call to riv_auth). The desired fields can be specified by the application
	 * config process.
	 * <br>N.B. For local look-ups, the names of fields must exactly match those
	 * in the auth. schema. (No auth. category is needed.)
	 * @param userID Name of user to search for
	 * @param field Field name to find current value for
	 * @return Atom stored in specified field.
	 */
	public CRivAtom getRAMUserField(String userID, String field)
	{
		CRivAtom atom = null;

		if (userID != null)
		{
			CRivRecord rec = (CRivRecord)m_Users.get(userID);

			if (rec != null)
			{
				atom = rec.getRRValueOf(field);
			}
		}

		return atom;
	}

	/**
	 * Get contact information field in user's record. If contact information
	 * was not already present in the client, it will be downloaded directly
	 * from RiverAuth. The desired fields can be specified by the application
	 * config process.
	 * <br>N.B. For local look-ups, the names of fields must exactly match those
	 * in the auth. schema. (No auth. category is needed.)
	 * @param userID Name of user to search for
	 * @param field Field name to find current value for
	 * @return Atom stored in specified field.
	 */
	public CRivAtom getRAMContactField(String userID, String field)
	{
		CRivAtom atom = null;

		if (userID != null)
		{
			CRivRecord rec = getRAMContactInfo(userID);

			if (rec != null)
			{
				atom = rec.getRRValueOf(field);
			}
		}

		return atom;
	}

	/**
	 * Get contact information record. Downloads all contact information from
	 * auth if this is the first call to obtain contact information. riv_auth
	 * will never otherwise transmit contact information.
	 * <br>N.B. For local look-ups, the names of fields must exactly match those
	 * in the auth. schema. (No auth. category is needed.)
	 * @param userID Name of user to search for
	 * @return The contact information record for this user ID
	 */
	public CRivRecord getRAMContactInfo(String userID)
	{
		if (m_ContactInfo == null) {
			ramDownloadContactInfo();
		}
		return (CRivRecord)m_ContactInfo.get(userID);
	}

	/**
	 * Get user record. Always returns null.
	 * @param userID Name of user to search for
	 * @return null
	 */
	public CRivRecord getRAMUser(String userID)
	{
		CRivRecord userRec = null;

		return userRec;
	}


	/**
	 * Get profile record. Always returns null.
	 * @param profileID Name of profile to search for
	 * @return null
	 */
	public CRivRecord getRAMProfile(String profileID)
	{
		CRivRecord profRec = null;


		return profRec;
	}

	//---------------------------------------------------------------------------
	//	Authority methods
	//---------------------------------------------------------------------------

	/**
	 * Perform an authority check on an application.
	 * @param userID Name of user to check.
	 * @param appID Name of application. (Must be in riv_auth schema.)
	 * @param actionID Name of action tag. (Must be in riv_auth schema
	 * for the application specified.)
	 * @return True if user has authority for this, otherwise false.
	 */
	public boolean getRAMAuth(String userID, String appID, String actionID)
	{
		// Quick rejection of missing or empty arguments
		if ((userID == null) || (userID.equals("")) ||
		    (appID == null)  || (appID.equals("")) ||
		    (actionID == null) || (actionID.equals("")))
		{
			return false;
		}

		// Allow any action if user is specified as 'admin'
		if (userID.equals("admin"))
		{
			return true;
		}

		// Work from cached data without calling riv_auth.

		// Get the user record from m_Users

		CRivRecord userRec = (CRivRecord)m_Users.get(userID);

		// If no corresponding user is found, then authorisation is denied.
		if (userRec != null)
		{
			// check if user account is currently locked.
			CRivAtom lock = userRec.getRRValueOf("m_Locked");

			if ((lock != null) && (lock.getRAType() == 0))
			{
				if (lock.getRAIntValue() != 0) // Means locked
				{
						return false; // No authority
				}
			}

			// get profile id
			CRivAtom prof = userRec.getRRValueOf("m_ProfileID");

			if ((prof != null) && (prof.getRAType() == 2))
			{

				// get profile record
				CRivRecord profRec = (CRivRecord)m_Profiles.get(prof.toString());

				if (profRec != null)
				{
					// gets the permissions object from the profile

					CRivVarBindList appList = null;
					CRivAtom profAtm = profRec.getRRValueOf("m_Permissions");

					try
					{
						appList = profAtm.getRAObject();
					}
					catch (Exception e)
					{
						System.err.println("Warning: no permissions in getRAMAuth");
						return false;
					}

					CRivVarBindList actList = null;

					if (appList != null)
					{
						for (int i = 0; i < appList.getRVBLSize(); i++)
						{
							CRivVarBind vb = appList.getRVBLElementAt(i);
							CRivAtom app = vb.getRVBName();

							if ((app != null) && (appID.equals(app.toString())))
							{
								CRivAtom val = vb.getRVBValue();

								if ((val != null) && (val.getRAType() == 7))
								{
									try
									{
										actList = val.getRAObject();
									}
									catch (Exception e)
									{
										System.err.println("Warning: no permissions in getRAMAuth");
										return false;
									}

									break;	//for loop
								}
							}
						}
					}

					if (actList != null)
					{
						for (int i = 0; i < actList.getRVBLSize(); i++)
						{
							CRivVarBind vb = actList.getRVBLElementAt(i);
							CRivAtom act = vb.getRVBName();

							if ((act != null) && (actionID.equals(act.toString())))
							{
								CRivAtom val = vb.getRVBValue();

								if ((val != null) && (val.getRAType() == 0) &&
									(val.getRAIntValue() != 0))
								{
										return true;
								}
							}
						}

					return false;
					}
				} //if profRec
			} // if prof
		}

		return false;

	} // end getRAMAuth()

	//---------------------------------------------------------------------------
	//	Termination
	//---------------------------------------------------------------------------

	/**
	 * Terminate the RAM Manager. This method detaches the listener
	 * interface from the underlying client interface and stops the
	 * thread.
	 */
	public void ramTerminateUpdates()
	{
		m_AuthLstnrHandler.rrdhCancelListener();
		m_AuthLstnrHandler.rrdhStopThread();
	}

//----------------------------------------------------------------------------
//	SUPPORT CLASSES
//----------------------------------------------------------------------------

	/**
	 * This simple class provides event handlers for data returned from riv_auth.
	 * Class can be either handler a single request or perform handling of
	 * repeated in fairly asynchronous events.
	 */
	class RAMRecordListener implements IRivRecordListener
	{

//----------------------------------------------------------------------------
//	IMPLEMENTATION
//----------------------------------------------------------------------------

		/**
		 * Receives a list of records from RV and processes each of them
		 * against the locally cached data.
		 */
		public void rrlRivRecordsReceived(CRivRecord rivRecs[])
		{
			for (int i=0; i<rivRecs.length; i++)
			{
				ramProcessAuthUpdate(rivRecs[i]);
			}
		}

		/**
		 * Dispatch events for records and perform operations on the locally
		 * cached data. (Called for each records received.)
		 */
		public void ramProcessAuthUpdate(CRivRecord rec)
		{
			// One of the RAM_?_REC values
			int recType;

			// First check is to see if the message if for auth status
			CRivAtom status = rec.getRRValueOf("RivAuthUserStatus");

			if ((status != null) && (status.getRAType() == 0))
			{
				m_UserStatus = status.getRAIntValue();
				return;
			}

			CRivAtom action = rec.getRRValueOf("ActionType");

			CRivAtom userID = rec.getRRValueOf("m_UserID");
			CRivAtom profID = rec.getRRValueOf("m_ProfileID");
			CRivAtom mailID = rec.getRRValueOf("m_EmailAddress");

			recType = RAM_UNDEFINED_REC;	// Default condition

			if ((userID != null) && (userID.getRAType() == 2))
			{
				// A user ID with an email address marks a contact record
				if ((mailID != null) && (mailID.getRAType() == 2))
				{
					recType = RAM_CONTACT_REC;
				}
				else
				{
					recType = RAM_USER_REC;
				}
			}
			else if ((profID != null) && (profID.getRAType() == 2))
			{
				recType = RAM_PROFILE_REC;
			}

			int actionType = 0;

			if ((action != null) && (action.getRAType() == 0))
			{
				actionType = action.getRAIntValue();
			}

			switch (recType) {
				case RAM_USER_REC : ramProcessUserRecord(rec, actionType);
									break;

				case RAM_PROFILE_REC : ramProcessProfileRecord(rec, actionType);
										break;

				case RAM_CONTACT_REC : ramProcessContactRecord(rec, actionType);
										break;

				default : System.err.println("Unexpected record format received from riv_auth." +
									" Record will be ignored."); break;
			}

		} //end ramProcessAuthUpdate()


		/**
		 * Process a user record received from RiverAuth
		 * @param userRec Record for user received from auth.
		 * @param actionType ActionType field for record
		 */
		public void ramProcessUserRecord(CRivRecord userRec, int actionType)
		{
			CRivAtom userID = userRec.getRRValueOf("m_UserID");

			switch (actionType) {
				case 0:
				case 1:
						m_Users.put(userID.toString(), userRec);
					break;

				case 2:
						m_Users.remove(userID.toString());
					break;

				default:
					System.err.println("Unexpected ActionType in User record " +
										userID + ". Record will be ignored.");
			};

		} //end ramProcessUserRecord()

		/**
		 * Process a profile record received from RiverAuth
		 * @param profRec Record for profile received from auth.
		 * @param actionType ActionType field for record
		 */
		public void ramProcessProfileRecord(CRivRecord profRec, int actionType)
		{
			CRivAtom profID = profRec.getRRValueOf("m_ProfileID");

			switch (actionType) {
				case 0:
				case 1:
						m_Profiles.put(profID.toString(), profRec);
					break;

				case 2:
						m_Profiles.remove(profID.toString());
					break;

				default:
					System.err.println("Unexpected ActionType in Profile record " +
										profID + ". Record will be ignored.");
			};

		} //end ramProcessProfileRecord()

		/**
		 * Process a contact information record received from RiverAuth. Note
		 * that this method will handle updates to the m_ContactInfo hashtable
		 * only if the user has previously requested contact information. This
		 * method will otherwise do nothing (riv_auth will not transmit contact
		 * information unless it is explicitly requested).
		 *
		 * @param contactRec Contact information record received from auth.
		 * @param actionType ActionType field for record
		 */
		public void ramProcessContactRecord(CRivRecord contactRec, int actionType)
		{
			if (m_ContactInfo != null) {
				CRivAtom userID = contactRec.getRRValueOf("m_UserID");

				switch (actionType) {
					case 0:
					case 1:
							m_ContactInfo.put(userID.toString(), contactRec);
						break;

					case 2:
							m_ContactInfo.remove(userID.toString());
						break;

					default:
						System.err.println("Unexpected ActionType in Contact Information record " +
											userID + ". Record will be ignored.");
				};
			}
		} //end ramProcessContactRecord()

		/**
		 * In this simple asynchronous implementation, a timeout only
	 	 * prints a warning.
		 */
		public void rrlTimeOutReceived()
		{
			System.err.println("Timeout in CRivAuthMgr.RAMRecordListener");
		}

	};

	/**
	 * This simple class provides event handlers for data returned from riv_auth
	 * containing the contact information (i.e. email addresses/phone numbers) for
	 * all users on the system. The class will simply allocate a new hashtable
	 * and fill it with the records received, skipping records without a user ID.
	 * Timeouts are ignored.
	 */
	class RAMContactInfoListener implements IRivRecordListener
	{

		public void rrlRivRecordsReceived(CRivRecord rivRecs[])
		{
			m_ContactInfo = new Hashtable();

			for (int i=0; i<rivRecs.length; i++)
			{
				CRivRecord contactRec = rivRecs[i];

				CRivAtom userID = contactRec.getRRValueOf("m_UserID");

				if (userID == null) {
					System.err.println("Record in auth.contactInfo missing m_UserID." +
							" Invalid record will be ignored.");
				} else {
					m_ContactInfo.put(userID.toString(), contactRec);
				}
			}
		}

		public void rrlTimeOutReceived()
		{
		}

	};


} // end CRivAuthMgr
