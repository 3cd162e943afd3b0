/*
 * Receives fault-tolerance actions for an RvFtMember, where action is one of the three RVFT_
 * constants.
 */
package COM.TIBCO.rv;

public abstract interface RvFtCallback
{
    public static final int RVFT_PREPARE_TO_ACTIVATE = 1;
    public static final int RVFT_ACTIVATE = 2;
    public static final int RVFT_DEACTIVATE = 3;

    public abstract void onFtAction(int action, RvFtMember member);
}
