package com.sysavia.riv_web.vertigo;

import java.util.Enumeration;

public class CRivClientHelper 
extends CRivClientInterface
implements IRivConstants {
    
    /** username used to login to RiverWeb */
    private String m_UserName;
    /**password used to login to RiverWeb */
    private String m_Password;
    
    /** Standard constructor which takes the owning CRivClient as a parameter */
    public CRivClientHelper(CRivClient client, String username, String password, boolean encrypted) throws CRivException {
        
        super(client);
        if ((username == null) || (password == null)) {
            throw new NullPointerException("CRivClientHelper() - username and password must be non-null");
        }
        m_UserName = username;
        if (encrypted != true) {
            m_Password = rchEncryptString(password);
        } else {
            m_Password = password;
        }
        CRivAuthMgr authMgr = new CRivAuthMgr(client);
        authMgr.ramLoginUser(m_UserName, m_Password, true);
        authMgr.ramTerminateUpdates();
    }
    
    /** This method encrypts the user's clear password. It should be called
     * each time the user enters his/her password, it should not be
     * called on the already encrypted value that is used within the
     * CRivClientHelper.
     * <PRE>
     * Parameters:
     *  str         String      cleartext password entered by the user
     * Returns:
     *  String      the encrypted password string
     * </PRE>
     */
    public static String rchEncryptString(String str) {
        
        String encStr = CRivCryptograph.rcCryptOneWay(str);
        return encStr;
    }
    /**
     * returns all records in the mojo.events table
     */
    public CRivRecord[] getRCHAllEventRecords() {
        
        String qryString = new String("select * from mojo.events;");
        CRivRecord[] retRecs = null;
        
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.EVENT.QUERY", qryString);
        } catch (CRivException re) {
            throw re;
        }
        
        return retRecs;
    }
    
    /**
     * returns all records in the mojo.events table whose attributes
     * match all the given CRivVarBind objects
     */
    public CRivRecord[] getRCHEventRecords(CRivVarBindList vbList) {
        
        if (vbList == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"Undefined CRivVarBindList in CRivClientHelper.getRCHEventRecords()");
        }
        
        if(vbList.getRVBLSize() == 0){
            return getRCHAllEventRecords();
        }
        
        StringBuffer qryBuff = new StringBuffer("select * from mojo.events where ");
        for (int i=0; i<vbList.getRVBLSize(); i++) {
            if (i > 0) {
                qryBuff.append(" AND ");
            }
            CRivVarBind vb = vbList.getRVBLVarBind(i);
            qryBuff.append(vb.toString());
        }
        qryBuff.append(";");
        
        String qryString = qryBuff.toString();
        CRivRecord[] retRecs = null;
        
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.EVENT.QUERY", qryString);
        } catch (CRivException re) {
            throw re;
        }
        
        return retRecs;
    }

    /**
     * returns all records in the mojo.events table whose attributes
     * match all the given CRivFilter object
     */
    public CRivRecord[] getRCHEventRecords(CRivFilter filter) {
        
        if (filter == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"Undefined CRivFilter in CRivClientHelper.getRCHModelRecords(CRivFilter)");
        }
        
        StringBuffer qryBuff = new StringBuffer("select * from mojo.events where ");
        qryBuff.append(filter.toString());
        qryBuff.append(";");
        
        String qryString = qryBuff.toString();
        CRivRecord[] retRecs = null;
        
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.EVENT.QUERY", qryString);
        } catch (CRivException re) {
            throw re;
        }
        
        return retRecs;
    }
    
    /**
     * inserts a new record into mojo.events. EventId, EntityName, ClassName,
     * Severity, AssignedTo, Acknowledged, EventGroupId, and ActionType must be included.
     * returns true if the insert was successful.
     */
    public boolean rchInsertEventRecord(CRivRecord eventRec) {
        
        if (eventRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchInsertEventRecord(CRivRecord)");
        }
        
        if ((eventRec.getRRValueOf("EventId") == null) ||
        (eventRec.getRRValueOf("EntityName") == null) ||
        (eventRec.getRRValueOf("ClassName") == null) ||
        (eventRec.getRRValueOf("Severity") == null) ||
        (eventRec.getRRValueOf("AssignedTo") == null) ||
        (eventRec.getRRValueOf("Acknowledged") == null) ||
        (eventRec.getRRValueOf("EventGroupId") == null) ||
        (eventRec.getRRValueOf("ActionType") == null)) {
            
            throw new CRivException(CRivException.CORE_NOT_PRESENT, "Undefined fields in CRivClientHelper.rchInsertEventRecord(CRivRecord)");
        }
        StringBuffer insertBuffer = new StringBuffer();
        insertBuffer.append("insert into ");
        insertBuffer.append("mojo" + '.' + "events");
        insertBuffer.append(" ");
        Enumeration rrElements = eventRec.getRRElements();
        StringBuffer namesBuff = new StringBuffer("(");
        StringBuffer valuesBuff = new StringBuffer(" values (");
        while(rrElements.hasMoreElements()){
            CRivVarBind vb = (CRivVarBind)rrElements.nextElement();
            CRivAtom vbName = vb.getRVBName();
            namesBuff.append(vbName.toString());
            CRivAtom vbVal = vb.getRVBValue();
            valuesBuff.append(getRCHAtomForOql(vbVal));
            if (rrElements.hasMoreElements()){
                namesBuff.append(", ");
                valuesBuff.append(", ");
            }
        }
        namesBuff.append(")");
        valuesBuff.append(");");
        insertBuffer.append(namesBuff.toString());
        insertBuffer.append(valuesBuff.toString());
        String insertString = insertBuffer.toString();
        
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.EVENT.QUERY", insertString);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /**
     * Clears the record with the given eventId
     */
    public boolean rchClearEventRecord(int eventId) {
        
        StringBuffer delBuff = new StringBuffer("delete from ");
        delBuff.append("mojo" + '.' + "events");
        delBuff.append(" where ");
        delBuff.append("EventId");
        delBuff.append("=");
        delBuff.append(eventId);
        delBuff.append(";");
        
        String delString = delBuff.toString();
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.EVENT.QUERY", delString);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /** Clears the record in mojo.events with the given EventId in the
     * given CRivRecord
     */
    public boolean rchClearEventRecord(CRivRecord eventRec) {
        
        if (eventRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchClearEventRecord(CRivRecord)");
        }
        CRivVarBind keyVb = null;
        CRivAtom evIdAtm = null;
        if ((keyVb = eventRec.getRRValuePairOf("EventId")) != null) {
            evIdAtm = keyVb.getRVBValue();
        }
        if (evIdAtm == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing EventId in CRivClientHelper.rchClearEventRecord(CRivRecord)");
        }
        boolean retVal = false;
        
        try {
            int evIdItm = evIdAtm.getRAIntValue();
            retVal = rchClearEventRecord(evIdItm);
        } catch (ClassCastException cce) {
            throw new CRivException(CRivException.TYPE_MISMATCH, "Value of the EventId field in supplied CRivRecord must be an Integer type in CRivClientHelper.rchClearEventRecord(CRivRecord)");
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /**
     * Updates one or more fields in the mojo.events table with the values specified in
     * the CRivVarBindList. The record is identified by its EventId.
     * The returned boolean will be true if successful and false if the
     * CRivVarBindList is null or empty
    */
    public boolean rchUpdateEventRecord(CRivRecord eventRec,
                                        CRivVarBindList evVbList)
    {
        if (eventRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchUpdateEventRecord(CRivRecord, CRivVarBindList)");
        }
        if ((evVbList == null) || (evVbList.getRVBLSize() == 0)) {
            return false;
        }

        
        CRivVarBind keyVb = null;
        if ((keyVb = eventRec.getRRValuePairOf("EventId")) == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing EventId in CRivClientHelper.rchUpdateEventRecord(CRivRecord, CRivVarBindList)");
        }
        
        StringBuffer updBuff = new StringBuffer("update ");
        updBuff.append("mojo" + '.' + "events");
        updBuff.append(" set ");
        StringBuffer modListBuff = new StringBuffer();
        for (int i=0; i<evVbList.getRVBLSize(); i++) {
            
            CRivVarBind vb = evVbList.getRVBLVarBind(i);
            modListBuff.append(vb.toString());
            if (i < (evVbList.getRVBLSize() - 1)) {
                modListBuff.append(", ");
            }
        }
        updBuff.append(modListBuff.toString());
        updBuff.append(" where ");
        updBuff.append(keyVb.toString());
        updBuff.append(";");
        
        String updString = updBuff.toString();
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.EVENT.QUERY", updString);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
     /**
     * returns all records in the master.entityByName table
     */
    public CRivRecord[] getRCHAllModelRecords() {
        
        String qryString = new String("select * from master.entityByName;");
        CRivRecord[] retRecs = null;
        
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.MODEL.QUERY", qryString);
        } catch (CRivException re) {
            throw re;
        }
        
        return retRecs;
    }
    
    /** Returns all records in the master.entityByName table whose attributes
     * match all the given CRivVarBind objects
     */
    public CRivRecord[] getRCHModelRecords(CRivVarBindList vbList) {
        
        if (vbList == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"Undefined CRivVarBindList in CRivClientHelper.getRCHModelRecords(CRivVarBindList)");
        }
        
        if(vbList.getRVBLSize() == 0){
            return getRCHAllModelRecords();
        }
        
        StringBuffer qryBuff = new StringBuffer("select * from master.entityByName where ");
        for (int i=0; i<vbList.getRVBLSize(); i++) {
            if (i > 0) {
                qryBuff.append(" AND ");
            }
            CRivVarBind vb = vbList.getRVBLVarBind(i);
            qryBuff.append(vb.toString());
        }
        qryBuff.append(";");
        
        String qryString = qryBuff.toString();
        CRivRecord[] retRecs = null;
        
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.MODEL.QUERY", qryString);
        } catch (CRivException re) {
            throw re;
        }
        
        return retRecs;
    }

    /**
     * returns all records in the master.entityByName table whose attributes
     * match all the given CRivFilter object
     */
    public CRivRecord[] getRCHModelRecords(CRivFilter filter) {
        
        if (filter == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"Undefined CRivFilter in CRivClientHelper.getRCHModelRecords(CRivFilter)");
        }
        
        StringBuffer qryBuff = new StringBuffer("select * from master.entityByName where ");
        qryBuff.append(filter.toString());
        qryBuff.append(";");
        
        String qryString = qryBuff.toString();
        CRivRecord[] retRecs = null;
        
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.MODEL.QUERY", qryString);
        } catch (CRivException re) {
            throw re;
        }
        
        return retRecs;
    }
    
    /** Not implemented yet; always returns null.
     */
    public CRivRecord[] getRCHInterfaces(CRivRecord modelRec) {
        
        CRivRecord[] retRecs = null;
        return retRecs;
    }
    
    /** Inserts a new record into master.entityByName. EntityName must be
     * included. Returns true if the insert was successful.
     */
    public boolean rchInsertModelRecord(CRivRecord modelRec) {
        
        if (modelRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchInsertModelRecord(CRivRecord)");
        }
        if (modelRec.getRRValuePairOf("EntityName") == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing EntityName in CRivClientHelper.rchInsertModelRecord(CRivRecord)");
        }
               
        StringBuffer insertBuffer = new StringBuffer();
        insertBuffer.append("insert into ");
        insertBuffer.append("master" + '.' + "entityByName");
        insertBuffer.append(" ");
        Enumeration rrElements = modelRec.getRRElements();
        StringBuffer namesBuff = new StringBuffer("(");
        StringBuffer valuesBuff = new StringBuffer(" values (");
        while(rrElements.hasMoreElements()){
            CRivVarBind vb = (CRivVarBind)rrElements.nextElement();
            CRivAtom vbName = vb.getRVBName();
            namesBuff.append(vbName.toString());
            CRivAtom vbVal = vb.getRVBValue();
            valuesBuff.append(getRCHAtomForOql(vbVal));
            if (rrElements.hasMoreElements()){
                namesBuff.append(", ");
                valuesBuff.append(", ");
            }
        }
        namesBuff.append(")");
        valuesBuff.append(");");
        insertBuffer.append(namesBuff.toString());
        insertBuffer.append(valuesBuff.toString());
        String insertString = insertBuffer.toString();
        
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.MODEL.QUERY", insertString);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /** Updates one or more fields in master.entityByName with the values
     * specified in the CRivVarBindList.
     * The returned boolean will be true if successful and false if the
     * CRivVarBindList is null or empty.
     * If both ObjectId and EntityName are in the supplied CRivRecord then
     * the method will use the ObjectId to find the entity in the entityByName
     * table, otherwise the EntityName will be used.
     */
    public boolean rchUpdateModelRecord(CRivRecord modelRec, CRivVarBindList modVbList) {
        
        if (modelRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchUpdateModelRecord(CRivRecord, CRivVarBindList)");
        }
        if ((modVbList == null) || (modVbList.getRVBLSize() == 0)) {
            return false;
        }

        
        CRivVarBind keyVb = null;
        if ((keyVb = modelRec.getRRValuePairOf("ObjectId")) == null) {
            keyVb = modelRec.getRRValuePairOf("EntityName");
        }
        if (keyVb == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing ObjectId or EntityName in CRivClientHelper.rchUpdateModelRecord(CRivRecord, CRivVarBindList)");
        }
        
        StringBuffer updBuff = new StringBuffer("update ");
        updBuff.append("master" + '.' + "entityByName");
        updBuff.append(" set ");
        StringBuffer modListBuff = new StringBuffer();
        for (int i=0; i<modVbList.getRVBLSize(); i++) {
            
            CRivVarBind vb = modVbList.getRVBLVarBind(i);
            modListBuff.append(vb.toString());
            if (i < (modVbList.getRVBLSize() - 1)) {
                modListBuff.append(", ");
            }
        }
        updBuff.append(modListBuff.toString());
        updBuff.append(" where ");
        updBuff.append(keyVb.toString());
        updBuff.append(";");
        
        String updString = updBuff.toString();
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.MODEL.QUERY", updString);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /**
     * Deletes the record from master.entityByName given either an ObjectId
     * or EntityName in the supplied CRivRecord
     * If both ObjectId and EntityName are in the supplied CRivRecord then
     * the method will use the ObjectId to find the entity in the entityByName
     * table, otherwise the EntityName will be used.
     */
    public boolean rchDeleteModelRecord(CRivRecord modelRec) {
        
        if (modelRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchDeleteModelRecord(CRivRecord)");
        }
        CRivVarBind keyVb = null;
        if ((keyVb = modelRec.getRRValuePairOf("ObjectId")) == null) {
            keyVb = modelRec.getRRValuePairOf("EntityName");
        }
        if (keyVb == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing ObjectId or EntityName in CRivClientHelper.rchDeleteModelRecord(CRivRecord)");
        }
        StringBuffer delBuff = new StringBuffer("delete from ");
        delBuff.append("master" + '.' + "entityByName");
        delBuff.append(" where ");
        delBuff.append(keyVb.toString());
        delBuff.append(";");
        
        String delString = delBuff.toString();
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.MODEL.QUERY", delString);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }

    /**
     * returns the contents of the auth.users table
     *
     */
    public CRivRecord[] getRCHAuthUsers() {
        
        StringBuffer qryBuff = new StringBuffer("select * from ");
        qryBuff.append("auth");
        qryBuff.append('.');
        qryBuff.append("users");
        qryBuff.append(';');
        String qryString = qryBuff.toString();        
        CRivRecord[] retRecs = null;
        
        byte[] pkt = getRCHPacketForAuth(qryString);
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
        } catch (CRivException re) {
            throw re;
        }
        
        return retRecs;
    }
    
    /**
     * returns the contents of the auth.profiles table
     *
     */
    public CRivRecord[] getRCHAuthProfiles() {
        
        StringBuffer qryBuff = new StringBuffer("select * from ");
        qryBuff.append("auth");
        qryBuff.append('.');
        qryBuff.append("profiles");
        qryBuff.append(';');
        String qryString = qryBuff.toString();
        CRivRecord[] retRecs = null;
        
        byte[] pkt = getRCHPacketForAuth(qryString);
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
        } catch (CRivException re) {
            throw re;
        }
        
        return retRecs;
    }
    
    /**
     * inserts a new record into the auth.users table. m_UserID, m_Password
     * and m_ProfileID are required. The returned boolean will be true if
     * successful
     */
    public boolean rchInsertUserRecord(CRivRecord userRec) {
        
        if (userRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchInsertUserRecord(CRivRecord)");
        }
        
        if ((userRec.getRRValueOf("m_UserID") == null) ||
        (userRec.getRRValueOf("m_Password") == null) ||
        (userRec.getRRValueOf("m_ProfileID") == null)) {
            
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined fields in CRivClientHelper.rchInsertUserRecord(CRivRecord)");
        }
        StringBuffer insertBuffer = new StringBuffer();
        insertBuffer.append("insert into ");
        insertBuffer.append("auth" + '.' + "users");
        insertBuffer.append(" ");
        Enumeration rrElements = userRec.getRRElements();
        StringBuffer namesBuff = new StringBuffer("(");
        StringBuffer valuesBuff = new StringBuffer(" values (");
        while(rrElements.hasMoreElements()){
            CRivVarBind vb = (CRivVarBind)rrElements.nextElement();
            CRivAtom vbName = vb.getRVBName();
            namesBuff.append(vbName.toString());
            CRivAtom vbVal = vb.getRVBValue();
            valuesBuff.append(getRCHAtomForOql(vbVal));
            if (rrElements.hasMoreElements()){
                namesBuff.append(", ");
                valuesBuff.append(", ");
            }
        }
        namesBuff.append(")");
        valuesBuff.append(");");
        insertBuffer.append(namesBuff.toString());
        insertBuffer.append(valuesBuff.toString());
        String insertString = insertBuffer.toString();
        byte[] pkt = getRCHPacketForAuth(insertString);
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }

    /**
     * inserts a new record into the auth.profiles table. Only the m_ProfileID
     * is required.  The returned boolean will be true if successful
     */
    public boolean rchInsertProfileRecord(CRivRecord profileRec) {
        
        if (profileRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchInsertProfileRecord(CRivRecord)");
        }
        
        if (profileRec.getRRValueOf("m_ProfileID") == null) {
            
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined m_ProfileId field in CRivClientHelper.rchInsertProfileRecord(CRivRecord)");
        }
        StringBuffer insertBuffer = new StringBuffer();
        insertBuffer.append("insert into ");
        insertBuffer.append("auth" + '.' + "profiles");
        insertBuffer.append(" ");
        Enumeration rrElements = profileRec.getRRElements();
        StringBuffer namesBuff = new StringBuffer("(");
        StringBuffer valuesBuff = new StringBuffer(" values (");
        while(rrElements.hasMoreElements()){
            CRivVarBind vb = (CRivVarBind)rrElements.nextElement();
            CRivAtom vbName = vb.getRVBName();
            namesBuff.append(vbName.toString());
            CRivAtom vbVal = vb.getRVBValue();
            valuesBuff.append(getRCHAtomForOql(vbVal));
            if (rrElements.hasMoreElements()){
                namesBuff.append(", ");
                valuesBuff.append(", ");
            }
        }
        namesBuff.append(")");
        valuesBuff.append(");");
        insertBuffer.append(namesBuff.toString());
        insertBuffer.append(valuesBuff.toString());
        String insertString = insertBuffer.toString();
        byte[] pkt = getRCHPacketForAuth(insertString);
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /**
     * updates a user record in the auth.users table identified by the given
     * CRivRecord's m_UserID.
     * The returned boolean will be true if successful and
     * false if the CRivVarBindList is null or empty
     */
    public boolean rchUpdateUserRecord(CRivRecord userRec,
                                       CRivVarBindList modVbList)
    {
        if (userRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchUpdateUserRecord(CRivRecord, CRivVarBindList)");
        }
        if ((modVbList == null) || (modVbList.getRVBLSize() == 0)) {
            return false;
        }
        CRivVarBind keyVb = null;
        if ((keyVb = userRec.getRRValuePairOf("m_UserID")) == null) {
            
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing m_UserID in CRivClientHelper.rchUpdateUserecord(CRivRecord, CRivVarBindList)");
        }
        
        StringBuffer updBuff = new StringBuffer("update ");
        updBuff.append("auth" + '.' + "users");
        updBuff.append(" set ");
        StringBuffer modListBuff = new StringBuffer();
        for (int i=0; i<modVbList.getRVBLSize(); i++) {
            
            CRivVarBind vb = modVbList.getRVBLVarBind(i);
            modListBuff.append(vb.toString());
            if (i < (modVbList.getRVBLSize() - 1)) {
                modListBuff.append(", ");
            }
        }
        updBuff.append(modListBuff.toString());
        updBuff.append(" where ");
        updBuff.append(keyVb.toString());
        updBuff.append(";");
        
        String updString = updBuff.toString();
        byte[] pkt = getRCHPacketForAuth(updString);
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /**
     * updates a profile record in the auth.profiles table identified by the given
     * CRivRecord's m_ProfileID.
     * The returned boolean will be true if successful and
     * false if the CRivVarBindList is null or empty
     */
    public boolean rchUpdateProfileRecord(CRivRecord profileRec,
                                          CRivVarBindList modVbList)
    {
        if (profileRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchUpdateProfileRecord(CRivRecord, CRivVarBindList)");
        }
        if ((modVbList == null) || (modVbList.getRVBLSize() == 0)) {
            return false;
        }
        CRivVarBind keyVb = null;
        if ((keyVb = profileRec.getRRValuePairOf("m_ProfileID")) == null) {
            
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing m_ProfileID in CRivClientHelper.rchUpdateProfileRecord(CRivRecord, CRivVarBindList)");
        }
        
        StringBuffer updBuff = new StringBuffer("update ");
        updBuff.append("auth" + '.' + "profiles");
        updBuff.append(" set ");
        StringBuffer modListBuff = new StringBuffer();
        for (int i=0; i<modVbList.getRVBLSize(); i++) {
            
            CRivVarBind vb = modVbList.getRVBLVarBind(i);
            modListBuff.append(vb.toString());
            if (i < (modVbList.getRVBLSize() - 1)) {
                modListBuff.append(", ");
            }
        }
        updBuff.append(modListBuff.toString());
        updBuff.append(" where ");
        updBuff.append(keyVb.toString());
        updBuff.append(";");
        
        String updString = updBuff.toString();
        byte[] pkt = getRCHPacketForAuth(updString);
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }

    /**
     * deletes a user record in the auth.users table identified by the given
     * CRivRecord's m_UserID.
     * The returned boolean will be true if successful
     */
    public boolean rchDeleteUserRecord(CRivRecord userRec) {
        
        if (userRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchDeleteUserRecord(CRivRecord)");
        }
        CRivVarBind keyVb = null;
        if ((keyVb = userRec.getRRValuePairOf("m_UserID")) == null) {
            
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing m_UserID in CRivClientHelper.rchDeleteUserRecord(CRivRecord)");
        }
        StringBuffer delBuff = new StringBuffer("delete from ");
        delBuff.append("auth");
        delBuff.append(".");
        delBuff.append("users");
        delBuff.append(" where ");
        delBuff.append(keyVb.toString());
        delBuff.append(";");
        
        String delString = delBuff.toString();
        byte[] pkt = getRCHPacketForAuth(delString);
        boolean retVal = false;
        
        try {
            getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /**
     * deletes a profile record in the auth.profiles table identified by the given
     * CRivRecord's m_ProfileID.
     * The returned boolean will be true if successful
     */
    public boolean rchDeleteProfileRecord(CRivRecord profileRec) {
        
        if (profileRec == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "Undefined CRivRecord in CRivClientHelper.rchDeleteProfileRecord(CRivRecord)");
        }
        CRivVarBind keyVb = null;
        if ((keyVb = profileRec.getRRValuePairOf("m_ProfileID")) == null) {
            
            throw new CRivException(CRivException.NULL_POINTER_REF, "Missing m_ProfileID in CRivClientHelper.rchDeleteUserRecord(CRivRecord)");
        }
        StringBuffer delBuff = new StringBuffer("delete from ");
        delBuff.append("auth");
        delBuff.append(".");
        delBuff.append("profiles");
        delBuff.append(" where ");
        delBuff.append(keyVb.toString());
        delBuff.append(";");
        
        String delString = delBuff.toString();
        byte[] pkt = getRCHPacketForAuth(delString);
        boolean retVal = false;
       
        try {
            getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
            retVal = true;
        } catch (CRivException re) {
            throw re;
        }
        
        return retVal;
    }
    
    /**
     * Adds a listener to the event notify subject so that when the RiverWeb
     * server AMOS system sends notification of an event update
     * the IRivRecordListener's rrlRivRecordsReceived method will be called
     * with the CRivRecords from the notification data sent by RiverWeb.
     */
    public void rchAddAmosListener(IRivRecordListener recListener) {
        
        if (recListener == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"CRivClientHelper.rchAddAmosListener() - null listener");
        }
        
        int doneOK = rciAddService("SYSAVIA.3.0.EVENT.NOTIFY", recListener);
        
        if (doneOK != 1) {
            throw new CRivException(doneOK,"CRivClientHelper.rchAddAmosListener() failed to add in new listener");
        }
        
    }

    /**
     * Adds a listener to the ctrl state subject so that when the RiverWeb
     * server CTRL system sends notification of a state update
     * the IRivRecordListener's rrlRivRecordsReceived method will be called
     * with the CRivRecords from the notification data sent by RiverWeb.
     */
    public void rchAddCtrlListener(IRivRecordListener recListener) {
        
        if (recListener == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"CRivClientHelper.rchAddCtrlmosListener() - null listener");
        }
        
        int doneOK = rciAddService("SYSAVIA.3.0.CTRL.STATE", recListener);
        
        if (doneOK != 1) {
            throw new CRivException(doneOK,"CRivClientHelper.rchAddCtrlListener() failed to add in new listener");
        }
        
    }

    /**
     * Adds a listener to the model notify subject so that when the RiverWeb
     * server MODEL system sends notification that a MODEL management operation
     * has been completed the IRivRecordListener's rrlRivRecordsReceived method
     * will be called with the CRivRecords from the notification data sent
     * by RiverWeb.
     */
    public void rchAddModelListener(IRivRecordListener recListener) {
        
        if (recListener == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"CRivClientHelper.rchAddModelListener() - null listener");
        }
        
        int doneOK = rciAddService("SYSAVIA.3.0.MODEL.NOTIFY", recListener);
        
        if (doneOK != 1) {
            throw new CRivException(doneOK,"CRivClientHelper.rchAddModelListener() failed to add in new listener");
        }
        
    }
    
    /** Removes the given IRivRecordListener from the listener list for the
     * AMOS notify subject
     */
    public void rchRemoveAmosListener(IRivRecordListener recListener) {
        
        if (recListener == null) {
            return;
        }
        
        rciRemoveService(recListener);
    }

    /** Removes the given IRivRecordListener from the listener list for the
     * Ctrl notify subject
     */
    public void rchRemoveCtrlListener(IRivRecordListener recListener) {
        
        if (recListener == null) {
            return;
        }
        
        rciRemoveService(recListener);
    }
    
    /** Removes the given IRivRecordListener from the listener list for the
     * MODEL notify subject
     */
    public void rchRemoveModelListener(IRivRecordListener recListener) {
        
        if (recListener == null) {
            return;
        }
        
        rciRemoveService(recListener);
    }
    
    /**
     *  Sends the query data on the given subject with a timed send and
     *  waits for the reply, using a new RCHRecordListener as the
     *  IRivRecordListener. Returns whatever records were passed to it
     *  by RiverWeb.
     */
    protected CRivRecord[] getRCHQueryRecords(String subject, Object qryData) {
        
        CRivClient client = getRCIClient();
        if (client == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"Undefined CRivClient in CRivClientHelper");
        }
        
        RCHRecordListener qryListener = new RCHRecordListener();
        CRivRvDataHandler rvDataHandler = new CRivRvDataHandler(qryListener);
        int rc = client.rcTimedSend(subject, qryData, client.getRCTimeOut(), rvDataHandler);
        if (rc != 1) {
            throw new CRivException(rc);
        }
        rvDataHandler.rrdhStartThread();
        // still waiting for the reply
        while (rvDataHandler.getRRDHStatus() == CRivRvDataHandler.RRDH_UNKNOWN) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ienr) {}
        }
        rvDataHandler.rrdhCancelListener();
        rvDataHandler.rrdhStopThread();
        // no reply arrived in time
        if (rvDataHandler.getRRDHStatus() == CRivRvDataHandler.RRDH_TIMED_OUT) {
            throw new CRivException(CRivException.RV_LISTENER_TIMEOUT);
        }
        return qryListener.getRCHRLRecords();
    }
    
    /**
     * returns an encoded CRivRecord for the given query sql string,
     * holding the user name, the encrypted password and the query string.
     */
    protected byte[] getRCHPacketForAuth(String qryString) {
        
        if (qryString == null) {
            throw new NullPointerException("CRivClientHelper.getRCHPacketForAuth(String) : query is null");
        }
        
        CRivRecord record = new CRivRecord();
        
        record.rrAddValue(new CRivAtom("RivAuthUserName"), new CRivAtom(m_UserName));
        record.rrAddValue(new CRivAtom("RivAuthPassword"), new CRivAtom(m_Password));
        record.rrAddValue(new CRivAtom("RivAuthQuery"), new CRivAtom(qryString));
       
        return record.rrEncode();
    }

    /**
     * sends the given query sql string with the given user id and password
     * to the auth query subject and waits until the given listener
     * has received the reply or the request has timed out.
     */
    public void rchQueryAuth(String qryString, String userid, String password, IRivRecordListener authListener) {
        
        CRivRecord record = new CRivRecord();
        
        record.rrAddValue(new CRivAtom("RivAuthUserName"), new CRivAtom(userid));
        record.rrAddValue(new CRivAtom("RivAuthPassword"), new CRivAtom(rchEncryptString(password)));
        if (qryString != null) {
            record.rrAddValue(new CRivAtom("RivAuthQuery"), new CRivAtom(qryString));
        }
        
        byte[] authPkt = record.rrEncode();
        
        CRivClient client = getRCIClient();
        if (client == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF,"Undefined CRivClient in CRivClientHelper");
        }
        
        CRivRvDataHandler queryHandler = new CRivRvDataHandler(authListener);
                
        int rc = client.rcTimedSend("SYSAVIA.3.0.AUTH.QUERY", authPkt, client.getRCTimeOut(), queryHandler);
                
        if (rc != 1) {
            throw new CRivException(rc);
        }
        
        queryHandler.rrdhStartThread();
        while (queryHandler.getRRDHStatus() == CRivRvDataHandler.RRDH_UNKNOWN) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ienr) {}
        }
        queryHandler.rrdhCancelListener();
        queryHandler.rrdhStopThread();
    }
    
    /**
     * returns true if the user on whose behalf this CRivClientHelper was created
     * has permission to perform the given action on the given application.
     * The method returns false if the user's profile has no entry for
     * the application or action, or if the action's value is not 1.
     */ 
    public boolean getRCHAuthPermission(String application, String action) {
        
        boolean allowed = false;
        if ((application == null) || (action == null)) {
            throw new NullPointerException("CRivClientHelper.getRCHAuthPermission(String, String) : application and action must be non-null");
        }
        
        if (m_UserName.equals("admin")) {
            return true;
        }
        
        CRivVarBind userNameVb = new CRivVarBind("m_UserID", m_UserName);
        StringBuffer qryBuff = new StringBuffer("select ");
        qryBuff.append("m_ProfileID");
        qryBuff.append(" from ");
        qryBuff.append("auth").append('.').append("users");
        qryBuff.append(" where ");
        qryBuff.append(userNameVb.toString());
        qryBuff.append(';');
        String qryString = qryBuff.toString();
        CRivRecord[] retRecs = null;
        
        byte[] pkt = getRCHPacketForAuth(qryString);
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
        } catch (CRivException re) {
            throw re;
        }
        
        if ((retRecs == null) || (retRecs.length == 0)) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "CRivClientHelper.getRCHAuthPermission(String, String) : unknown user");
        }
        CRivRecord userRec = retRecs[0];
        CRivVarBind profVb = userRec.getRRValuePairOf("m_ProfileID");
        if (profVb == null) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "CRivClientHelper.getRCHAuthPermission(String, String) : user has no Profile defined");
        }
        qryBuff = new StringBuffer("select ");
        qryBuff.append("m_Permissions");
        qryBuff.append(" from ");
        qryBuff.append("auth").append('.').append("profiles");
        qryBuff.append(" where ");
        qryBuff.append(profVb.toString());
        qryBuff.append(';');
        qryString = qryBuff.toString();
        retRecs = null;

        pkt = getRCHPacketForAuth(qryString);
        try {
            retRecs = getRCHQueryRecords("SYSAVIA.3.0.AUTH.QUERY", pkt);
        } catch (CRivException re) {
            throw re;
        }
        
        if ((retRecs == null) || (retRecs.length == 0)) {
            throw new CRivException(CRivException.NULL_POINTER_REF, "CRivClientHelper.getRCHAuthPermission(String, String) : Profile for user not defined");
        }
        CRivRecord permsRec = retRecs[0];
        CRivAtom permsVal = permsRec.getRRValueOf("m_Permissions");
        if (permsVal == null) {
            return allowed;
        }
        if (permsVal.getRAType() != 7) {
            throw new CRivException(CRivException.CORRUPT_OBJECT_STORE, "CRivClientHelper.getRCHAuthPermission(String, String)" +
                                                                  "Permissions atom is not of type IRIvDataType.RDT_OBJECT");
        }
        permsVal.getRAObject();
        CRivAtom categoryAtm = permsVal.getRASubVal(application);
        if (categoryAtm != null) {
            //test if it is an object
            if (categoryAtm.getRAType() != 7) {
                throw new CRivException(CRivException.CORRUPT_OBJECT_STORE, "CRivClientHelper.getRCHAuthPermission(String, String)" +
                                                                      "Category atom is not an object");
            }
            //test if it has this action
            CRivAtom actAtm = categoryAtm.getRASubVal(action);
            if (actAtm != null) {
               //test if this is an Integer
               if (actAtm.getRAType() != 0) {
                   throw new CRivException(CRivException.CORRUPT_OBJECT_STORE, "CRivClientHelper.getRCHAuthPermission(String, String)" +
                                                                          "Action atom is not an integer");
               } else {
                   //if 1 then we allow it, otherwise we deny it
                   if (actAtm.getRAIntValue() == 1) {
                       allowed = true;
                   }
               }
            }
        }
        return allowed;
    }

    public String getRCHUserName() {
        return m_UserName;
    }
    
    //returns a string from a CRivAtom such that it is an acceptable
    //oql value; atoms of the types listed below are used as they are,
    //all others are surrounded by quotes, with any quotes and
    //backslashes inside them escaped.
    private String getRCHAtomForOql(CRivAtom atm) {
        
        String retVal = new String();
                
        int valType = atm.getRAType();
        switch (valType) {
            
            case 0:
            case 1:
            case 3:
            case 6:
            case 7: {
                //OK without surrounding quotes
                retVal = atm.toString();
                break;
            }
            
            default: {
                //these should be surrounded by quotes
                String raw = atm.toString();
                StringBuffer quoted = new StringBuffer().append("\"");
                for (int i = 0; i < raw.length(); i++) {
                    char c = raw.charAt(i);
                    if ((c == '"') || (c == '\\')) {
                        quoted.append('\\');
                    }
                    quoted.append(c);
                }
                retVal = quoted.append("\"").toString();
                break;
            }
        }
       return retVal;
    }

     /**
      * resends an event trap(s) using an array of SequenceID(s).
      * All SequenceID(s) must exist in the database.
      *
      * @param seqArray, array of ints which contain sequence ID(s).
      **/
      public int rchResendEvents(int[] seqArray)
    {
        int returnVal = CRivException.NULL_POINTER_REF;
        if (seqArray == null)
        {
            return returnVal;
        }

        String qrySubject = "SYSAVIA.3.0.DIST.AGNT.SidTrapAdaptor";
        StringBuffer qryString = new StringBuffer("insert into system.missedTraps values ([");
        int i = 0;
        for (i = 0; i < seqArray.length; i++)
        {
            qryString.append(seqArray[i]);
            if(i<seqArray.length-1)
            {
                qryString.append(", ");
            }
        }
        qryString.append("]);");
        {
            // send the Resend event traps to RiverWeb
            String dataStr = qryString.toString();
            if (dataStr == null)
            {
                return returnVal;
            }
            returnVal = rciSendToClient(qrySubject, dataStr, null);
        }
        return(returnVal);
    }

    
    class RCHRecordListener
    implements IRivRecordListener {
        
        private CRivRecord[] m_Records;
        
        public void rrlRivRecordsReceived(CRivRecord[] rivRecs) {

            m_Records = rivRecs;
        }
        
        public void rrlTimeOutReceived() {
				
            //do nothing
        }

        public CRivRecord[] getRCHRLRecords() {
            return m_Records;
        }
    }

}
