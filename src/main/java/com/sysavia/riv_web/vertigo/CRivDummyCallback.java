package com.sysavia.riv_web.vertigo;

import COM.TIBCO.rv.RvDataCallback;
import COM.TIBCO.rv.RvListener;
import COM.TIBCO.rv.RvSender;

/**
 * Callback for requests whose replies are not wanted: it ignores all data.
 */
public class CRivDummyCallback implements RvDataCallback
{
  public void onData(String subject, RvSender replyTo, Object data, RvListener listener)
  {
  }
}
