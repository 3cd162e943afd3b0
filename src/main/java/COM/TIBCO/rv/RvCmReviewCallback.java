/*
 * Per-item callback for RvCmSession.reviewLedger, which receives each ledger entry as an RvMsg.
 */
package COM.TIBCO.rv;

public interface RvCmReviewCallback {
    public boolean onLedgerItem(String messageName, RvMsg ledgerItem,
				RvCmSession session, Object closure);
}
