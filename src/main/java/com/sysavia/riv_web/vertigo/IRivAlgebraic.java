/*
 * Operators joining the branches of a CRivFilter; AND_OPERATOR is the lowest code and
 * NO_OPERATOR the highest.
 */
package com.sysavia.riv_web.vertigo;

public interface IRivAlgebraic
{
  int          AND_OPERATOR = 0;
  int          OR_OPERATOR = 1;
  int          NOT_OPERATOR = 2;
  int          NO_OPERATOR = 3;
}
