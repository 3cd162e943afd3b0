/*
 * Turns a filter expression into record lookups and wraps each returned CRivRecord as a
 * PrecisionWrapper. getWrappersFromFilter reads subject, query and timeout constraints from the
 * filter, falling back to PrecisionWrapper defaults for any that are absent. It then asks a
 * connection for either all model records or the records matching the query. The connection is the
 * mediator's current one when it still answers checkConnection, or else PrecisionMediator's shared
 * static one. Key lookup and the field and link listings return nothing.
 */
package com.velvedex.dsa.precisiondsa;

import com.velvedex.common.util.Debug;
import com.velvedex.response.corbadsa.FieldConstraints;
import com.velvedex.response.dsamediator.AbstractMediatorBag;
import com.velvedex.response.dsamediator.AbstractMediatorWrapper;
import com.velvedex.response.dsamediator.AndSearchConstraint;
import com.velvedex.response.dsamediator.SearchConstraint;
import com.sysavia.riv_web.vertigo.CRivRecord;

import java.util.Vector;

public class PrecisionBag extends AbstractMediatorBag {

    public static final String PRECISION_TYPE = "Precision";

    public PrecisionBag(PrecisionMediator pMediator_) {
        super(pMediator_);
        Debug.println("PrecisionBag(): constructor");
    }


    /**
     * No link types are offered; callers get an empty, non-null array.
     */
    public String[] getPotentialLinkTypes() {
        return new String[]{};
    }


    public String[] getAvailableFields() {
        return new String[]{};
    }


    public String getCorbaTypeName() {
        return PRECISION_TYPE;
    }


    /**
     * Casts the mediator's current connection, so a mediator holding any other connection type
     * makes this throw ClassCastException.
     */
    public PrecisionMediatorConnection getConnection() throws Exception {
        return (PrecisionMediatorConnection) (getMediator().getAbstractMediatorConnection());
    }


    /**
     * PrecisionMediator.getNewConnection reuses its static connection when a probe query succeeds.
     * Otherwise it builds a new one from the precisiondsa.* system properties, throwing
     * RespException when the domain, user id or latency is invalid.
     */
    public PrecisionMediatorConnection getNewConnection() throws Exception {
        PrecisionMediator mediator = (PrecisionMediator) getMediator();
        return ((PrecisionMediatorConnection) mediator.getNewConnection());
    }

    
    /**
     * Not implemented for Precision.
     *
     * @param key           A string that either contains the full key or part
     * of the key to get a wrapper for the element on the other DSA.
     * @param fieldConstraints Field constraints
     * @return              always null.
     */
    public AbstractMediatorWrapper getWrapperFromKey(
            String key,
            FieldConstraints fieldConstraints) throws Exception {
        Debug.println("NOTE: getWrapperFromKey not implemented for Precision");
        return null;
    }


    /**
     * @param filter        the filter (as a boolean logic expression in terms
     * of field names and values) to get wrappers for.
     * @param fieldConstraints which fields are required and what order.
     * @return              the wrappers in the other DSA that meet the filter
     * criteria. For a null or empty filter it returns an empty array.
     */

    protected AbstractMediatorWrapper[] getWrappersFromFilter(
            String filter,
            FieldConstraints fieldConstraints)

            throws Exception {
        // Null and empty filters return before any parsing or connection work.
        if (filter == null || filter.equals("")) {
            return new AbstractMediatorWrapper[]{};
        }
        PrecisionDsaDebug.println("getWrappersFromFilter(): Filter is " + filter);

        String subjectStr = null;
        String queryStr = null;
        String emsg = null;
        long timeoutVal = 0;
        SearchConstraint sc = null;
        AndSearchConstraint asc = new AndSearchConstraint();
        // The filter is parsed once, and each lookup below reads only the first constraint under
        // its name, so later duplicates are ignored.
        asc.SetSearchConstraints(filter);
        //check for subject entry
        Vector vec = asc.GetSearchConstraintsByName(PrecisionWrapper.SUBJECT);
        if (vec == null) {
            subjectStr = PrecisionWrapper.getDefaultSubject();
        } else {
            sc = (SearchConstraint) vec.elementAt(0);
            subjectStr = (String) sc.getValue();
        }

        PrecisionDsaDebug.println("getWrappersFromFilter(): Subject is " + subjectStr);
        //check for query entry
        vec = asc.GetSearchConstraintsByName(PrecisionWrapper.QUERY);
        if (vec == null) {
            queryStr = PrecisionWrapper.getDefaultQuery();
        } else {
            sc = (SearchConstraint) vec.elementAt(0);
            queryStr = (String) sc.getValue();
        }

        PrecisionDsaDebug.println("getWrappersFromFilter(): Query is " + queryStr);
        //check for timeout entry
        vec = asc.GetSearchConstraintsByName(PrecisionWrapper.TIMEOUT);
        if (vec == null) {
            //use default value
            timeoutVal = PrecisionWrapper.getDefaultTimeout();
        } else {
            sc = (SearchConstraint) vec.elementAt(0);
            try {
                // The timeout arrives as text: "30000" becomes 30000L, while "30s" throws
                // NumberFormatException and the default timeout is used instead.
                timeoutVal = Long.parseLong((String) sc.getValue());
            } catch (Exception ex) {
                timeoutVal = PrecisionWrapper.getDefaultTimeout();
                Debug.printStackTrace(ex);
                Debug.println("PrecisionBag.getWrappersFromFilter(): Invalid timeout value using default " + timeoutVal + " instead");
            }
        }
        PrecisionDsaDebug.println("getWrappersFromFilter(): Timeout value is " + timeoutVal);

        boolean timedOut = false;
        CRivRecord[] results = null;
        PrecisionWrapper[] wrappers = null;
        PrecisionWrapper thisWrapper = null;
        String key = null;

        try {
            // The full-model fetch runs only when the subject equals the default, ignoring case,
            // and the query is exactly empty; every other combination runs as a subject/query
            // lookup.
            if ((subjectStr.equalsIgnoreCase(PrecisionWrapper.getDefaultSubject()))
                    && (queryStr.equals(""))) {
                if (getConnection().checkConnection()) {
                    results = getConnection().getAllModelRecords(timeoutVal);
                } else {
                    results = getNewConnection().getAllModelRecords(timeoutVal);
                }
            } else {
                PrecisionDsaDebug.println("getWrappersFromFilter(): Getting the records");
                if (getConnection().checkConnection()) {
                    results = getConnection().getRecordsFromQuery(subjectStr, queryStr, timeoutVal);
                } else {
                    results = getNewConnection().getRecordsFromQuery(subjectStr, queryStr, timeoutVal);
                }
            }

                PrecisionDsaDebug.println("getWrappersFromFilter(): Got " + results.length + " records back from Precision");
                wrappers = new PrecisionWrapper[results.length];
                for (int i = 0; i < results.length; ++i) {
                    PrecisionDsaDebug.println("****** " + i + "th result is **********");
                    PrecisionDsaDebug.println("" + results[i]);
                    // Each key is random decimal text below 1000, not derived from the record, so
                    // the same record gets a different key on each call.
                    key = "" + (Math.random() * 1000);
                    thisWrapper = new PrecisionWrapper(this, key, results[i]);
                    wrappers[i] = thisWrapper;
                }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            key = "" + (Math.random() * 1000);
            thisWrapper = new PrecisionWrapper(this, key, ex.toString());
            wrappers = new PrecisionWrapper[1];
            wrappers[0] = thisWrapper;
        }
        return wrappers;
    }


}
