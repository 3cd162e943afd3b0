/*
 * Callback contract with a single method, rtcTimer, which is called when a timer fires.
 */
package com.sysavia.riv_web.vertigo;

public interface IRivTimerCallback
{
  /**
   * Called when the timer fires.
   */
  public  void   rtcTimer();

}
