/*
 * Base for event feed sources built as mediators: it keeps the AbstractMediator setup but creates
 * no bags and supplies no connection of its own.
 */
package com.velvedex.response.broker.api;

import com.velvedex.response.dsamediator.AbstractMediator;
import com.velvedex.response.dsamediator.AbstractMediatorConnection;

/**
 *  Abstract event feed source
 */

public abstract class AbstractEventFeedSource extends AbstractMediator
{
    public AbstractEventFeedSource()
    throws Exception
    {
        super();
    }

    public void initializeMediatorBags()
    {
    }

    public AbstractMediatorConnection getNewConnection()
    throws Exception
    {
        return null;
    }
}
