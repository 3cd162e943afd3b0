/*
 * Library constants interface implemented by CRivClientHelper; that class uses none of its own.
 */
package com.sysavia.riv_web.vertigo;

public interface IRivConstants
{
}
