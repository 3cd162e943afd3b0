/*
 * Drives CRivAuthMgr through the fixture's client. ramLoginUser maps each user and password to a
 * status, and the cached user and profile lists answer field lookups and per-area, per-action
 * authority checks. Changes made through a separate CRivClientHelper reach those caches only when
 * the notifications arrive, so the test polls with waitFor instead of asserting at once. Each test
 * ends with ramTerminateUpdates, and the contact-info case shows that rows added after that call
 * stay unseen.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** CRivAuthMgr logins, caches kept current from notifications, authority and contact info. */
class CRivAuthMgrTest extends PrecisionFixture
{
    @Test
    void loginStatuses()
    {
        CRivAuthMgr mgr = new CRivAuthMgr(client);
        assertEquals(CRivAuthMgr.RIV_AUTH_USRSTAT_AUTHORISED, mgr.ramLoginUser("alice", "secret"));
        // The admin account logs in with an empty password.
        assertEquals(CRivAuthMgr.RIV_AUTH_USRSTAT_AUTHORISED, mgr.ramLoginUser("admin", ""));
        // With the extra true argument, the password passed is already the one-way crypt, and it
        // still authorises.
        assertEquals(CRivAuthMgr.RIV_AUTH_USRSTAT_AUTHORISED,
                     mgr.ramLoginUser("alice", CRivCryptograph.rcCryptOneWay("secret"), true));
        // Each of the following fixture users yields its own status: an unknown id, a wrong
        // password, a locked account and an account without a profile.
        assertEquals(CRivAuthMgr.RIV_AUTH_USRSTAT_UNKNOWN, mgr.ramLoginUser("zed", "secret"));
        assertEquals(CRivAuthMgr.RIV_AUTH_USRSTAT_BADPASS, mgr.ramLoginUser("alice", "wrong"));
        assertEquals(CRivAuthMgr.RIV_AUTH_USRSTAT_LOCKED, mgr.ramLoginUser("bob", "bobpass"));
        assertEquals(CRivAuthMgr.RIV_AUTH_USRSTAT_NOPROFILE, mgr.ramLoginUser("carol", "carolpass"));
        mgr.ramTerminateUpdates();
    }

    @Test
    void cachesAndAuthority() throws Exception
    {
        CRivAuthMgr mgr = new CRivAuthMgr(client);
        // The fixture holds four users and two profiles; inserting "dave" below raises the user
        // count to five.
        assertEquals(4, mgr.getRAMUserList().length);
        assertEquals(2, mgr.getRAMProfList().length);
        assertEquals("operator", mgr.getRAMUserField("alice", "m_ProfileID").toString());
        assertTrue(mgr.getRAMAuth("alice", "Events", "clear"));
        // alice's operator profile allows clearing events but grants neither model edits nor
        // reports.
        assertFalse(mgr.getRAMAuth("alice", "Model", "edit"));
        assertFalse(mgr.getRAMAuth("alice", "Reports", "view"));
        // A locked user, a user without a profile and an unknown user are all refused here.
        assertFalse(mgr.getRAMAuth("bob", "Events", "view"));
        assertFalse(mgr.getRAMAuth("carol", "Events", "view"));
        assertFalse(mgr.getRAMAuth("zed", "Events", "view"));
        assertTrue(mgr.getRAMAuth("admin", "Reports", "view"));

        CRivClientHelper helper = new CRivClientHelper(client, "admin", "", false);
        helper.rchInsertUserRecord(record("m_UserID", "dave", "m_Password", "pw", "m_ProfileID", "operator"));
        // The manager learns of the insert only from the notification, hence the wait for the list
        // to grow.
        waitFor(() -> mgr.getRAMUserList().length == 5);
        assertTrue(mgr.getRAMAuth("dave", "Events", "view"));
        // Setting Events.view to 0 on the operator profile removes that permission from "dave",
        // whose authority comes from that profile.
        helper.rchUpdateProfileRecord(record("m_ProfileID", "operator"),
                                      varBinds("m_Permissions", new CRivAtom(varBinds("Events", new CRivAtom(varBinds("view", 0))))));
        waitFor(() -> !mgr.getRAMAuth("dave", "Events", "view"));
        helper.rchDeleteUserRecord(record("m_UserID", "dave"));
        // The delete is seen once the field lookup for the removed user returns null.
        waitFor(() -> mgr.getRAMUserField("dave", "m_UserID") == null);

        assertEquals("alice@example.com", mgr.getRAMContactField("alice", "m_EmailAddress").toString());
        assertEquals("555-0102", mgr.getRAMContactInfo("bob").getRRValueOf("m_Phone").toString());
        // Once updates are terminated, a contact row inserted straight through rchQueryAuth never
        // reaches the manager, so the lookup below returns null.
        mgr.ramTerminateUpdates();
        helper.rchQueryAuth("insert into auth.contactInfo (m_UserID, m_EmailAddress) values (\"carol\", \"c@example.com\");",
                            "admin", "", new Records());
        assertNull(mgr.getRAMContactInfo("carol"));
    }
}
