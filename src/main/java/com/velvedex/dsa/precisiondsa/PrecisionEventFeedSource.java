/*
 * Pushes record updates from a PrecisionMediatorConnection to event-feed listeners and keeps that
 * connection alive in the background. RivModelListener is registered on the connection and
 * flattens each CRivRecord it receives into a FieldValuePair array. It then hands that array to
 * sendEventToImpact, which forwards it to every registered listener while the source is running.
 * CheckPrecisionConnectionThread runs a fixed probe query every ten seconds against the shared
 * _mediatorConnection field. When the probe fails, it swaps in a fresh connection from
 * PrecisionMediator and re-registers the same listener on it.
 */
package com.velvedex.dsa.precisiondsa;

import com.velvedex.common.util.Debug;
import com.velvedex.response.broker.api.AbstractEventFeedSource;
import com.velvedex.response.broker.api.EventFeedListener;
import com.velvedex.response.common.RespException;
import com.velvedex.response.corbadsa.DataValue;
import com.velvedex.response.corbadsa.FieldValuePair;
import com.velvedex.response.server.ResponseServer;
import com.sysavia.riv_web.vertigo.CRivRecord;
import com.sysavia.riv_web.vertigo.CRivVarBind;
import com.sysavia.riv_web.vertigo.IRivRecordListener;

import java.util.Enumeration;

public class PrecisionEventFeedSource extends
        AbstractEventFeedSource {

    private static class RivModelListener implements IRivRecordListener {

        PrecisionEventFeedSource _efSource;


        public RivModelListener(PrecisionEventFeedSource efSource) {
            _efSource = efSource;
        }


        public void rrlRivRecordsReceived(CRivRecord[] rivRecs) {
            PrecisionDsaDebug.println("PrecisionEventFeedSource.RivModelListener: Update received. It has " + rivRecs.length + " records in it");
            FieldValuePair[] fvPairs = null;
            // Each record is translated and sent on its own, so a failure on one is logged and the
            // loop moves on to the next record.
            for (int i = 0; i < rivRecs.length; ++i) {
                PrecisionDsaDebug.println("******** " + i + "th record is*********:");
                PrecisionDsaDebug.println("" + rivRecs[i]);
                try {
                    fvPairs = translateToFieldValPairs(rivRecs[i]);
                    PrecisionDsaDebug.println("Sending record " + i + " to Impact");
                    _efSource.sendEventToImpact(fvPairs);
                    PrecisionDsaDebug.println("Sent event into Impact");
                } catch (Exception ex) {
                    Debug.printStackTrace(ex);
                }
            }

        }


        public void rrlTimeOutReceived() {
            Debug.println("PrecisionEventFeedSource.RivModelListener: Timeout Rcvd Ignoring it as its not known what to do with it");
        }


        /**
         * Pairs are laid out in a fixed order: slot 0 holds the action name, then one pair per
         * variable binding in enumeration order, and the last slot holds the binding names joined
         * by NAMES_SEPERATOR. For example, ActionType 1 with bindings A=5 and B=x gives
         * [ActionName=REC_UPDATE, A="5", B="x", FIELD_NAMES="A"+separator+"B"].
         */
        private FieldValuePair[] translateToFieldValPairs(
                CRivRecord record)
                throws Exception {

            // One extra slot for the action name and one for the field names list
            FieldValuePair[] fvPairs = new FieldValuePair[record.getRRSize() + 2];

            Enumeration varRecords = record.getRRElements();
            CRivVarBind thisVarBind = null;
            StringBuffer varNames = new StringBuffer();
            DataValue thisDv = null;
            int i = 0, update;
            // ActionType 0 maps to REC_NEW, 1 to REC_UPDATE and 2 to REC_DELETE; any other value
            // keeps "Dont Know".
            update = record.getRRValueOf("ActionType").getRAIntValue();
            String updateStr = DONTKNOW;

            if (update == 0) {
                updateStr = NEWACTION;
            } else if (update == 2) {
                updateStr = DELETEACTION;
            } else if (update == 1) {
                updateStr = UPDATEACTION;
            }

            thisDv = new DataValue();
            thisDv.dataValueString(updateStr);
            fvPairs[i++] = new FieldValuePair(ACTIONTYPE, thisDv);

            try {
                while (varRecords.hasMoreElements()) {
                    if (varNames.length() > 0) {
                        varNames.append(PrecisionWrapper.NAMES_SEPERATOR);
                    }
                    thisVarBind = (CRivVarBind)
                            varRecords.nextElement();
                    thisDv = new DataValue();
                    // Values and names are stored as text through concatenation, so a null value
                    // becomes the string "null".
                    thisDv.dataValueString(
                            "" + thisVarBind.getRVBValue());
                    fvPairs[i++] = new FieldValuePair(
                            "" + thisVarBind.getRVBName(),
                            thisDv);
                    varNames.append(
                            "" + thisVarBind.getRVBName());
                }
            } catch (Exception ex) {
                Debug.printStackTrace(ex);
                // Any error while walking the bindings surfaces as this RespException, with the
                // cause only logged.
                throw new RespException(
                        "Error while parsing CRivRecord values");
            }

            thisDv = new DataValue();
            thisDv.dataValueString(varNames.toString());
            fvPairs[i] = new FieldValuePair(
                    PrecisionWrapper.FIELD_NAMES,
                    thisDv);

            return fvPairs;
        }


    }

    public static final String ACTIONTYPE = "ActionName";

    public static final String DELETEACTION = "REC_DELETE";

    public static final String NEWACTION = "REC_NEW";

    public static final String UPDATEACTION = "REC_UPDATE";

    public static final String DONTKNOW = "Dont Know";
    /**
     * Shared with CheckPrecisionConnectionThread, which replaces it whenever the probe fails.
     */
    PrecisionMediatorConnection _mediatorConnection;

    CheckPrecisionConnectionThread status;
    RivModelListener modelListener;


    /**
     * Takes PrecisionMediator's shared connection and attaches a listener kept in modelListener,
     * so the same listener can be re-attached after reconnects. It then starts the checker thread.
     */
    public PrecisionEventFeedSource() throws Exception {
        _mediatorConnection = PrecisionMediator.
                getPrecisionConnection();
        modelListener = new RivModelListener(this);
        _mediatorConnection.addModelListener(modelListener);
        if (status == null) {
            status = new CheckPrecisionConnectionThread(this);
        } else {
            status.stop();
        }
        status.start();
    }


    /**
     * Only attaches a new listener to the given connection; it sets neither _mediatorConnection
     * nor modelListener and starts no checker thread.
     */
    public PrecisionEventFeedSource(
            PrecisionMediatorConnection conn)
            throws Exception {
        conn.addModelListener(new RivModelListener(this));
    }


    /**
     * Does nothing, because events arrive through the listener callback instead.
     */
    public void processEvents() {
    }


    public void sendEventToImpact(
            FieldValuePair[] fpvPairs) throws RespException {
        // Events that arrive while the source is not running are dropped after a log line, not
        // queued.
        if (!isRunning()) {
            Debug.println("PrecisionEventFeedSource().sendEventToImpact(): Cannot send the event as the source is not active");
            return;
        }
        String[] listenerNames = getListenerNames();
        EventFeedListener thisListener = null;
        // Names without a listener are skipped. The first listener that fails stops delivery to
        // the rest and raises RespException, which rrlRivRecordsReceived logs before moving on to
        // the next record.
        for (int i = 0; i < listenerNames.length; ++i) {
            thisListener = getListener(listenerNames[i]);
            if (thisListener != null) {
                try {
                    thisListener.rcvEvent(
                            fpvPairs,
                            true);
                } catch (Exception ex) {
                    String errString =
                            "PrecisionEventFeedSource(): Could not send the event to Impact";
                    Debug.println(errString);
                    Debug.printStackTrace(ex);
                    throw new RespException(errString);
                }
                PrecisionDsaDebug.println("PrecisionEventFeedSource(): Sent the event to Impact");
            }
        }
    }


    public String getFeatureCode() {
        return "nci_dsamediator_precision";
    }


    public String getVersion() {
        return ResponseServer.getVersion();
    }


    static class CheckPrecisionConnectionThread extends Thread {

        private final PrecisionEventFeedSource feedSource;


        public CheckPrecisionConnectionThread(PrecisionEventFeedSource feedSource) {
            super("CheckPrecisionConnectionThread");
            this.feedSource = feedSource;
        }


        public void run() {
            Debug.println("Checking Precision Connection");
            String qrySub = "SYSAVIA.3.0.MODEL.QUERY";
            String qryStr = "select * from master.entityByName where EntityName = \"172.16.1.251\";";
            // Loops forever: each pass probes the current connection, rebuilds it on any
            // exception, then sleeps 10000 ms. An interrupted sleep is only logged, so interrupts
            // do not end the loop.
            while (true) {
                try {
                    Debug.println("JSMITH getting records");

                    feedSource._mediatorConnection.getRecordsFromQuery(qrySub, qryStr);

                } catch (Exception ex) {
                    Debug.printStackTrace(ex);
                    reInitSession();
                }
                Debug.println("JSMITH done executing command");
                try {
                    sleep(10000);
                } catch (Exception ex) {
                    Debug.println("Error sleeping");
                    Debug.printStackTrace(ex);
                }
            }
        }


        /**
         * Gets a connection through PrecisionMediator.getPrecisionConnection and re-registers
         * modelListener on it so updates keep flowing. When called from the running checker
         * itself, status is the current, live thread, so it is neither stopped nor restarted. If
         * getting the connection throws, _mediatorConnection stays null, the next probe throws,
         * and the reconnect is retried on the following pass.
         */
        public void reInitSession() {
            try {
                feedSource._mediatorConnection = null;
                feedSource._mediatorConnection = PrecisionMediator.
                        getPrecisionConnection();

                feedSource._mediatorConnection.addModelListener(feedSource.modelListener);
                if (feedSource.status == null) {
                    Debug.println("JSMITH: status is null");
                    feedSource.status = new CheckPrecisionConnectionThread(feedSource);
                } else if (feedSource.status != Thread.currentThread()) {
                    Debug.println("JSMITH: status is stopping");
                    feedSource.status.stop();
                    feedSource.status = new CheckPrecisionConnectionThread(feedSource);
                }
                if (!feedSource.status.isAlive()) {
                    Debug.println("JSMITH: status is starting");
                    feedSource.status.start();
                }
            } catch (Exception ex) {
                Debug.printStackTrace(ex);
                Debug.println("JSMITH caught exception");
                if (!feedSource.status.isAlive())
                    feedSource.status.start();
            }

        }

    }

}
